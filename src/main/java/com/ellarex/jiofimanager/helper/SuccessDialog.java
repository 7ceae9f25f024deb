/*
 * Shows a dialog built from the success_dialog layout. onCreate fills its message and button text
 * from the constructor arguments, and button clicks are forwarded to a DismissButtonListener.
 */
package com.ellarex.jiofimanager.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellarex.jiofimanager.R;

public class SuccessDialog extends AlertDialog implements View.OnClickListener {

    private String message;
    private String buttonText;
    DismissButtonListener listener;
    private TextView messageView;
    private Button button;

    public SuccessDialog(Context context, String message, String buttonText) {
        super(context);
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_dialog);

        messageView = findViewById(R.id.success_message);
        button = findViewById(R.id.success_button);
        messageView.setText(message);
        button.setText(buttonText);

        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // The listener is called without a null check and the dialog never dismisses itself here,
        // so setOnDismissButtonListener must be called before the button can be clicked, and the
        // listener decides what follows.
        if(view.getId() == R.id.success_button){
            listener.onClick(view);
        }

    }

    public interface DismissButtonListener {
        void onClick(View view);
    }

    // Set a listener that is called when the dialog button is clicked
    public void setOnDismissButtonListener(DismissButtonListener listener) {
        this.listener = listener;
    }

}
