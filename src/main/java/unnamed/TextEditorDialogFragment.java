package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

import com.renreto.imly.R;

/**
 * Edits a text; OK hands the edited text to the callback.
 */
public class TextEditorDialogFragment extends DialogFragment {

    public interface OnTextLayerCallback {
        void onTextEdited(String text);
    }

    private OnTextLayerCallback callback;

    public static TextEditorDialogFragment getInstance(String text) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(OnTextLayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setText(getArguments().getString("text"));
        return new AlertDialog.Builder(getActivity())
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (callback != null) {
                        callback.onTextEdited(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
