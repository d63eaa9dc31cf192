/*
 * Builds a floating action button menu. The main button toggles between expanded and collapsed.
 * Each addOption call inflates a labelled mini button into the inner layout, invisible at first.
 * expand fades the options in, lifts them into a stack and shows a dimming background whose click
 * collapses the menu; collapse reverses this. In the always-show mode the options stay open at the
 * base position, no background is used and the main button is hidden.
 */
package com.sydero.affmlight.view.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.sydero.affmlight.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionButtonMenu extends CoordinatorLayout {

    private View backgroundView;
    private FloatingActionButton mainButton;
    private boolean expanded;
    private List<LinearLayout> optionContainers;
    private int optionMargin;
    /**
     * The value is passed to FloatingActionButton.setSize, where 0 is the normal size and 1 the
     * mini size. It also chooses the stacking spacing in expand.
     */
    private int optionsSize = 1;
    private boolean alwaysShowOptions;

    public FloatingActionButtonMenu(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.optionContainers = new ArrayList<>();
        this.expanded = false;
        init(attrs);
    }
    private void init(AttributeSet attrs) {
        View v = ViewGroup.inflate(getContext(), R.layout.view_afp_floating_action_button_menu, this);
        optionMargin= (int) getResources().getDimension(R.dimen.fab_option_margin);
        backgroundView = v.findViewById(R.id.transparent_background);
        // The background stays VISIBLE but fully transparent until it is first hidden.
        backgroundView.setVisibility(VISIBLE);
        backgroundView.setAlpha(0.0f);
        mainButton = v.findViewById(R.id.floating_action_button);
        mainButton.setOnClickListener(this::onMainButtonClick);
    }




    private void onMainButtonClick(View v){
        if (expanded)
            collapse();
        else
            expand();
    }
    private void onBackgroundClick(View v){
        collapse();
    }

    public FloatingActionButtonMenu addOption(String text , int imageRes ,OnClickListener listener){
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflating with attachToRoot false lets the option be added below with explicit
        // bottom-end params and margins.
        LinearLayout fabOption = (LinearLayout) inflater.inflate(R.layout.view_afp_floating_action_button_menu_option,this,false);
        FloatingActionButton option = fabOption.findViewById(R.id.floating_action_button_option);
        option.setOnClickListener(listener);
        option.setImageResource(imageRes);
        TextView optionLabel = fabOption.findViewById(R.id.floating_action_button_option_label);
        optionLabel.setText(text);

        LinearLayout optionContainer = fabOption.findViewById(R.id.floating_action_button_option_container);
        optionContainers.add(optionContainer);
        optionContainer.setAlpha(0.0f);
        LayoutParams params = new CoordinatorLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM|Gravity.END;
        params.rightMargin = optionMargin;
        params.bottomMargin = optionMargin;
        ((CoordinatorLayout) getChildAt(0)).addView(fabOption,1,params);

        for (int i = 0; i < this.getChildCount(); i++) {
            View v = getChildAt(i);
            Log.i(this.getClass().getCanonicalName(), "addOption: " + v.getTag());
        }
        // Returns the menu so that addOption calls can be chained.
        return this;
    }

    public void collapse() {
        expanded =false;
        for (int i = 0 ; i < optionContainers.size();i++ ){
            // Fades each option out and moves it back to translationY 0, under the main button.
            optionContainers.get(i).animate().alpha(0);
            optionContainers.get(i).animate().translationY(0);

        }
        if (!alwaysShowOptions)
            hideBackground();
    }
    public void hideBackground(){
        // The background becomes GONE only when the fade ends, but it is disabled at once so it
        // stops taking clicks during the fade.
        backgroundView.animate().alpha(0).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                backgroundView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        backgroundView.setEnabled(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded =true;
        float offset;
        // In normal mode the whole stack starts 72dp-dimension above the base; in always-show mode
        // it starts at 0.
        if (alwaysShowOptions)
            offset = 0; else
        offset = -1 * getResources().getDimension(R.dimen.standard_72);
        for (int i = 0 ; i < optionContainers.size();i++ ){
            LinearLayout container = optionContainers.get(i);
            float yOffset;
            // Normal-size options (0) are spaced by standard_72, and any other size by
            // standard_52.
            if (optionsSize == 0 )
                yOffset = getResources().getDimension(R.dimen.standard_72) * i;
            else
                yOffset = getResources().getDimension(R.dimen.standard_52) * i;

            // If standard_72 were 72 px and standard_52 were 52 px, mini options would sit at -73
            // and -125 px in normal mode.
            container.animate().alpha(1).translationY(offset - (yOffset + 1) );
        }
        if (!alwaysShowOptions)
            showBackground();

    }

    /**
     * Reports the main button's visibility instead of this layout's.
     */
    @Override
    public boolean isShown() {
        return mainButton.isShown();
    }

    public void showBackground(){
        // The background is made VISIBLE when the fade starts, so the fade-in can be seen after an
        // earlier hide set it to GONE.
        backgroundView.animate().alpha(1).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                backgroundView.setVisibility(VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        backgroundView.setOnClickListener(this::onBackgroundClick);
        backgroundView.setEnabled(true);
    }

    /**
     * Sets the main button's listener, replacing the expand/collapse toggle that init installed.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mainButton.setOnClickListener(listener);
    }

    /**
     * Resizes only the options that already exist; options added later keep their layout's size.
     */
    public void setOptionsSize(int optionsSize) {
        this.optionsSize = optionsSize;

        for (LinearLayout option :optionContainers) {
            FloatingActionButton optionBtn = option.findViewById(R.id.floating_action_button_option);
            optionBtn.setSize(this.optionsSize);
        }
    }

    public void setShowOptionAlways(boolean showOptionAlways) {
        // The flag is set before expand or collapse runs, because both methods read it to decide
        // whether to show or hide the background.
        this.alwaysShowOptions = showOptionAlways;
        if (showOptionAlways){
            expand();
            this.mainButton.hide();
        } else{
            collapse();
            this.mainButton.show();
        }
    }
}
