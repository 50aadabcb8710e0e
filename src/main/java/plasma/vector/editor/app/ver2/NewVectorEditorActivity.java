/*
 * Activity that sets the static Config.API_KEY before running its parent's asynchronous
 * create-time init sequence.
 */
package plasma.vector.editor.app.ver2;

import plasma.editor.ver2.config.Config;
import plasma.vector.editor.app.common.VectorEditorActivity;

public class NewVectorEditorActivity extends VectorEditorActivity {
    @Override
    protected void onCreateAsyncInitSequence() {
        // Assigned before the super call, so code in that sequence that reads the key sees this
        // value.
        Config.API_KEY = "YOUR_API_KEY";
        super.onCreateAsyncInitSequence();
    }
}
