/*
 * Hands out the afts repositories through static methods. Three of them pair a local source with a
 * remote source, and the remote source reaches the server through the ApiService from
 * getApiClient. The time sheet repository pairs a database source with a null source and uses no
 * ApiService. Each call goes back to the getInstance methods of the classes it names, so whether
 * callers share one object is decided there.
 */
package com.sydero.affmlight;

import com.sydero.affmlight.afts.data.DatabaseTimeSheetSource;
import com.sydero.affmlight.afts.data.LocalRequestProgressRepository;
import com.sydero.affmlight.afts.data.LocalRequestRepository;
import com.sydero.affmlight.afts.data.LocalTimeSheetLineRepository;
import com.sydero.affmlight.afts.data.NullTimeSheetSource;
import com.sydero.affmlight.afts.data.ProgressRepository;
import com.sydero.affmlight.afts.data.RemoteRequestProgressRepository;
import com.sydero.affmlight.afts.data.RemoteRequestRepository;
import com.sydero.affmlight.afts.data.RemoteTimeSheetLineRepository;
import com.sydero.affmlight.afts.data.RequestRepository;
import com.sydero.affmlight.afts.data.TimeSheetLineRepository;
import com.sydero.affmlight.afts.data.TimeSheetRepository;
import com.sydero.affmlight.afts.repository.AFTSRequestProgressRepository;
import com.sydero.affmlight.afts.repository.AFTSRequestRepository;
import com.sydero.affmlight.net.http.ApiClient;
import com.sydero.affmlight.net.http.ApiService;

import okhttp3.OkHttpClient;

/**
 * Static access to the afts repositories: each one serves a local copy first and asks the server
 * through the shared ApiClient.
 */
public class ServiceLocator {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ServiceLocator() {
    }

    private static ApiService getApiClient() {
        // A new OkHttpClient is built on every call and handed to ApiClient.getInstance, which
        // decides what to do with it.
        return ApiClient.getInstance(new OkHttpClient());
    }

    public static RequestRepository getRequestRepository() {
        return AFTSRequestRepository.getInstance(LocalRequestRepository.getInstance(),
                RemoteRequestRepository.getInstance(getApiClient()));
    }

    public static ProgressRepository getProgressRepository() {
        return AFTSRequestProgressRepository.getInstance(LocalRequestProgressRepository.getInstance(),
                RemoteRequestProgressRepository.getInstance(getApiClient()));
    }

    public static TimeSheetRepository getTimeSheetRepository() {
        // The fully qualified name picks the repository class that shares its simple name with the
        // imported TimeSheetRepository interface.
        return com.sydero.affmlight.afts.repository.TimeSheetRepository.getInstance(
                DatabaseTimeSheetSource.getInstance(), NullTimeSheetSource.getInstance());
    }

    public static TimeSheetLineRepository getTimeSheetLineRepository() {
        return com.sydero.affmlight.afts.repository.TimeSheetLineRepository.getInstance(
                LocalTimeSheetLineRepository.getInstance(), RemoteTimeSheetLineRepository.getInstance(getApiClient()));
    }
}
