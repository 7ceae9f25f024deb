/*
 * Shows an alert dialog with a custom layout holding a message and a single button, and passes
 * button clicks on to a listener the caller supplies. The texts are stored when the dialog is
 * constructed and applied only in onCreate, once the layout's views exist. A listener must be
 * registered with setOnDismissButtonListener before the button can be pressed, because onClick
 * calls it directly. Clicking does not dismiss the dialog by itself; the listener decides what
 * happens.
 */
package com.ellarex.jiofimanager.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellarex.jiofimanager.R;

public class FailDialog extends AlertDialog implements View.OnClickListener{

    private TextView messageView;
    private Button button;
    private String message;
    private String buttonText;
    DismissButtonListener listener;

    public FailDialog(@NonNull Context context, String mssg, String bText) {
        super(context);
        message = mssg;
        buttonText = bText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fail_dialog);
        messageView = findViewById(R.id.fail_message);
        button = findViewById(R.id.fail_button);
        messageView.setText(message);
        button.setText(buttonText);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the fail button is registered with this dialog as its click listener, so this id
        // check just filters out any other view.
        if(view.getId() == R.id.fail_button)
            listener.onClick(view);
    }

    public void setOnDismissButtonListener(DismissButtonListener listener){
        this.listener = listener;
    }

    public interface DismissButtonListener{
                   public void onClick(View view);
    }
}
