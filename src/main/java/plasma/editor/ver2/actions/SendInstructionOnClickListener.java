package plasma.editor.ver2.actions;

import android.view.View;

import plasma.editor.ver2.SafeOnClickListener;
import plasma.graphics.utils.Message;

/**
 * Sends the instruction to "instruction_to_processor_" + processor.
 */
public class SendInstructionOnClickListener extends SafeOnClickListener {
	private final String processor;
	private final String instruction;

	public SendInstructionOnClickListener(String processor, String instruction) {
		this.processor = processor;
		this.instruction = instruction;
	}

	@Override
	public void realOnClick(View v) {
		Message.sync("instruction_to_processor_" + processor, instruction);
	}
}
