/*
 * Connects LoginFragment's annotated fields and handlers to views in its layout. The constructor
 * looks up each required view by id, casts and assigns it to the fragment, and attaches text
 * watchers, a touch listener and a debounced click listener that forward to the fragment's
 * methods. It keeps each view and listener it attached, so unbind can detach exactly those. unbind
 * can run once: it nulls the fragment's view fields and removes the listeners, and a second call
 * throws.
 */
package com.sydero.affmlight.view.fragment;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydero.affmlight.R;

public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Becomes null on unbind, which is how a repeated unbind is detected.
     */
    private LoginFragment target;

    /**
     * Views and watchers are kept because removeTextChangedListener needs the same watcher
     * instance that was added.
     */
    private View organisationTextView;
    private TextWatcher organisationTextWatcher;
    private View userNameTextView;
    private TextWatcher userNameTextWatcher;
    private View passwordTextView;
    private TextWatcher passwordTextWatcher;
    private View loginButtonView;

    @SuppressLint("ClickableViewAccessibility")
    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // The same local variable is reused for each lookup; the description string names the
        // members that need this view.
        view = Utils.findRequiredView(source, R.id.organisation_text, "field 'mOrganisationText' and method 'onOrganizationTextChanged'");
        target.mOrganisationText = Utils.castView(view, R.id.organisation_text, "field 'mOrganisationText'", EditText.class);
        organisationTextView = view;
        organisationTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            // Only onTextChanged forwards; it also fires for programmatic setText calls, such as
            // the prefill in onResume.
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                target.onOrganizationTextChanged(sequence);
            }
        };
        ((TextView) view).addTextChangedListener(organisationTextWatcher);
        view = Utils.findRequiredView(source, R.id.username_text, "field 'mUserNameText' and method 'onUserNameTextChanged'");
        target.mUserNameText = Utils.castView(view, R.id.username_text, "field 'mUserNameText'", EditText.class);
        userNameTextView = view;
        userNameTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                target.onUserNameTextChanged(sequence);
            }
        };
        ((TextView) view).addTextChangedListener(userNameTextWatcher);
        view = Utils.findRequiredView(source, R.id.password_text, "field 'mPasswordText', method 'onPasswordTextChanged', and method 'onShowPasswordTouch'");
        target.mPasswordText = Utils.castView(view, R.id.password_text, "field 'mPasswordText'", EditText.class);
        passwordTextView = view;
        passwordTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                target.onPasswordTextChanged(sequence);
            }
        };
        ((TextView) view).addTextChangedListener(passwordTextWatcher);
        // The handler's return value decides whether the EditText still processes the touch
        // itself.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View touchedView, MotionEvent event) {
                return target.onShowPasswordTouch(touchedView, event);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onClick'");
        target.mLoginButton = Utils.castView(view, R.id.login_button, "field 'mLoginButton'", Button.class);
        loginButtonView = view;
        // The debouncing listener ignores rapid repeat clicks, which keeps one tap from starting
        // two login attempts.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onClick();
            }
        });
        // The logo gets no listener, so no reference is kept for unbind.
        target.sydero_logo = Utils.findRequiredViewAsType(source, R.id.sydero_logo, "field 'sydero_logo'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the field be nulled first while the fragment's views are still cleared
        // through it.
        LoginFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mOrganisationText = null;
            target.mUserNameText = null;
            target.mPasswordText = null;
            target.mLoginButton = null;
            target.sydero_logo = null;
            ((TextView) this.organisationTextView).removeTextChangedListener(this.organisationTextWatcher);
            this.organisationTextWatcher = null;
            this.organisationTextView = null;
            ((TextView) this.userNameTextView).removeTextChangedListener(this.userNameTextWatcher);
            this.userNameTextWatcher = null;
            this.userNameTextView = null;
            ((TextView) this.passwordTextView).removeTextChangedListener(this.passwordTextWatcher);
            this.passwordTextWatcher = null;
            // The touch and click listeners are removed by setting null, as no instances were
            // kept.
            this.passwordTextView.setOnTouchListener(null);
            this.passwordTextView = null;
            this.loginButtonView.setOnClickListener(null);
            this.loginButtonView = null;
        }
    }
}
