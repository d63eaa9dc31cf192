/*
 * View model for a form of three text fields and one boolean, each exposed as read-only LiveData
 * with a setter. Because it is a ViewModel, the values survive configuration changes. The factory
 * hands a user to the constructor, which fills the first two texts from it; the third text starts
 * with no value.
 */
package com.sydero.affmlight.timesheet;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sydero.affmlight.framework.SydeRoAppUser;

/**
 * Holds the three texts of an input form and a flag. The login form keeps organisation, user name
 * and password in them, and whether the password is shown in the flag.
 */
public class InputViewModel extends ViewModel {

    private final MutableLiveData<String> firstText = new MutableLiveData<>();
    private final MutableLiveData<String> secondText = new MutableLiveData<>();
    private final MutableLiveData<String> thirdText = new MutableLiveData<>();
    // False at first, as the password starts masked: the login form counts a missing value as shown.
    private final MutableLiveData<Boolean> flag = new MutableLiveData<>(false);

    /**
     * With a known user, the organisation and the login name (the account name) start filled in.
     */
    InputViewModel(SydeRoAppUser user) {
        // A null user leaves the first two texts without a value.
        if (user != null) {
            firstText.setValue(user.getOrganizationCode());
            secondText.setValue(user.getAccountName());
        }
    }

    public LiveData<String> getFirstText() {
        return firstText;
    }

    public LiveData<String> getSecondText() {
        return secondText;
    }

    public LiveData<String> getThirdText() {
        return thirdText;
    }

    public LiveData<Boolean> getFlag() {
        return flag;
    }

    /**
     * LiveData.setValue must run on the main thread, so these setters have to be called from it.
     */
    public void setFirstText(String text) {
        firstText.setValue(text);
    }

    public void setSecondText(String text) {
        secondText.setValue(text);
    }

    public void setThirdText(String text) {
        thirdText.setValue(text);
    }

    public void setFlag(boolean value) {
        flag.setValue(value);
    }

    public static class InputViewModelFactory implements ViewModelProvider.Factory {

        private final SydeRoAppUser user;

        public InputViewModelFactory(SydeRoAppUser user) {
            this.user = user;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is ignored and an InputViewModel is always returned, so the factory must
            // only be used for that class; any other request fails with ClassCastException where
            // the result is used.
            return (T) new InputViewModel(user);
        }
    }
}
