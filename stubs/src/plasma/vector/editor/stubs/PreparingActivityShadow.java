package plasma.vector.editor.stubs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the host under Robolectric (registered in robolectric.properties): Android prepares a
 * managed dialog (onPrepareDialog) at every show, Robolectric only when it creates it. This shadow
 * prepares a dialog shown again, as Android does.
 */
@Implements(Activity.class)
public class PreparingActivityShadow extends ShadowActivity {
	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = getDialogById(id);
		if (dialog == null) {
			return super.showDialog(id, args);
		}
		ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
		dialog.show();
		return true;
	}
}
