/*
 * An activity that builds its whole UI in code: six horizontal rows of three buttons, labelled and
 * tagged button00 through button17, stacked in a vertical layout centred horizontally. Each button
 * uses this activity as its click listener. onClick reads the clicked view's String tag and picks
 * a branch by comparing it with the button names in an if-else chain.
 */
package com.dalmenex.adtracking_obdavex3;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

public class MainActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are built after super.onCreate, so the window exists when addContentView is
        // called.
        super.onCreate(savedInstanceState);

        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Every button made by createButton carries a String tag, so this cast holds for any click
        // routed here.
        String tag = (String) view.getTag();
        // Dispatch uses the tag, not the label text, so labels can change without affecting which
        // branch runs.
        if (tag.equals("button00")) {

        } else if (tag.equals("button01")) {

        } else if (tag.equals("button02")) {

        } else if (tag.equals("button04")) {

        } else if (tag.equals("button05")) {

        } else if (tag.equals("button06")) {

        } else if (tag.equals("button07")) {

        } else if (tag.equals("button08")) {

        } else if (tag.equals("button09")) {

        } else if (tag.equals("button10")) {

        } else if (tag.equals("button11")) {

        } else if (tag.equals("button12")) {

        } else if (tag.equals("button13")) {

        } else if (tag.equals("button14")) {

        } else if (tag.equals("button15")) {

        } else if (tag.equals("button16")) {

        } else if (tag.equals("button17")) {

        }
    }

    private void setupViews() {
        LinearLayout mainView = new LinearLayout(this);
        // Rows stack top to bottom, and CENTER_HORIZONTAL centres each narrower wrap-content row.
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full-size params for the root, with a layout weight of 17.
        LayoutParams mainLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 17.0F
        );
        // Each row is added to mainView first and then gets its three buttons. Row n holds buttons
        // 3n to 3n+2; for example, linear03 holds button09 to button11.
        LinearLayout linear00 = createLinearLayout();
        mainView.addView(linear00);
        linear00.addView(createButton("button00", "button00"));
        linear00.addView(createButton("button01", "button01"));
        linear00.addView(createButton("button02", "button02"));
        LinearLayout linear01 = createLinearLayout();
        mainView.addView(linear01);
        linear01.addView(createButton("button03", "button03"));
        linear01.addView(createButton("button04", "button04"));
        linear01.addView(createButton("button05", "button05"));
        LinearLayout linear02 = createLinearLayout();
        mainView.addView(linear02);
        linear02.addView(createButton("button06", "button06"));
        linear02.addView(createButton("button07", "button07"));
        linear02.addView(createButton("button08", "button08"));
        LinearLayout linear03 = createLinearLayout();
        mainView.addView(linear03);
        linear03.addView(createButton("button09", "button09"));
        linear03.addView(createButton("button10", "button10"));
        linear03.addView(createButton("button11", "button11"));
        LinearLayout linear04 = createLinearLayout();
        mainView.addView(linear04);
        linear04.addView(createButton("button12", "button12"));
        linear04.addView(createButton("button13", "button13"));
        linear04.addView(createButton("button14", "button14"));
        LinearLayout linear05 = createLinearLayout();
        mainView.addView(linear05);
        linear05.addView(createButton("button15", "button15"));
        linear05.addView(createButton("button16", "button16"));
        linear05.addView(createButton("button17", "button17"));


        // addContentView adds mainView to the window's content. No setContentView call precedes
        // it, so this grid is the only content.
        addContentView(mainView, mainLayoutParams);
    }

    /**
     * Every call passes the same string as label and tag. Only the tag is used to route clicks.
     */
    private Button createButton(String label, String tag) {
        LayoutParams btnLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        Button button = new Button(this);
        button.setLayoutParams(btnLayoutParams);
        button.setText(label);
        button.setTag(tag);
        // One shared listener for all 18 buttons, which is why onClick must tell them apart by
        // tag.
        button.setOnClickListener(this);
        return button;
    }

    /**
     * A horizontal wrap-content row, so its width follows its three buttons.
     */
    private LinearLayout createLinearLayout() {
        LayoutParams linearLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        return linearLayout;
    }

}
