/*
 * Builds and caches the app's stores, repositories, data sources and clients, creating each on
 * first request and reusing it afterwards. Getters build their dependencies by calling other
 * getters, so asking for the expense repository also creates the expense data source and syncer.
 * Each store and repository receives the executors from AppExecutorsImpl.INSTANCE. One locator is
 * kept in a static field and holds the application context. The time sheet line store reaches the
 * API client through its remote source, which can only be built while a user is signed in.
 */
package com.sydero.affmlight.framework;

import android.content.Context;

import com.sydero.affmlight.afgo.datasource.DefaultTimeExpenseDataSource;
import com.sydero.affmlight.afgo.datasource.ServerTimeExpenseSyncer;
import com.sydero.affmlight.afgo.datasource.TimeExpenseDataSource;
import com.sydero.affmlight.afgo.datasource.TimeExpenseSyncer;
import com.sydero.affmlight.afgo.repository.ExpenseRepository;
import com.sydero.affmlight.afgo.repository.ExpenseRepositoryImpl;
import com.sydero.affmlight.afts.repository.TimeSheetLineStore;
import com.sydero.affmlight.afts.repository.TimeSheetLineStoreImpl;
import com.sydero.affmlight.afts.repository.TimeSheetStore;
import com.sydero.affmlight.afts.repository.TimeSheetStoreImpl;
import com.sydero.affmlight.afts.source.LocalTimeSheetLineSource;
import com.sydero.affmlight.afts.source.LocalTimeSheetSource;
import com.sydero.affmlight.afts.source.RemoteTimeSheetLineSource;
import com.sydero.affmlight.afts.source.TimeSheetSource;
import com.sydero.affmlight.model.TimeSheetLine;
import com.sydero.affmlight.net.http.ApiClient;
import com.sydero.affmlight.net.http.ApiService;
import com.sydero.affmlight.repository2.TimeSheetRepository;
import com.sydero.affmlight.repository2.Saver;
import com.sydero.affmlight.util.HttpClient;

import okhttp3.OkHttpClient;

public class ServiceLocatorImpl implements Dependencies {

	/**
	 * Set on the first getInstance call; later calls return it and ignore their context argument.
	 */
	private static Dependencies instance;
	private final Context appContext;
	private TimeExpenseDataSource timeExpenseDataSource;
	private TimeExpenseSyncer timeExpenseSyncer;
	private ExpenseRepository expenseRepository;
	private TimeSheetStore timeSheetStore;

	private TimeSheetLineStore timeSheetLineStore;
	private TimeSheetRepository<TimeSheetLine> timeSheetLineCache;
	private Saver<TimeSheetLine> timeSheetLineRemote;
	private ApiService apiClient;
	private TimeSheetSource timeSheetDataStore;

	private ServiceLocatorImpl(final Context appContext) {
		// Stores the application context, so a locator first created from an activity does not
		// keep a reference to that activity.
		this.appContext = appContext.getApplicationContext();
	}

	public static Dependencies getInstance(Context context) {
		if ( instance == null ) {
			instance = new ServiceLocatorImpl( context );
		}
		return instance;
	}

	@Override
	public ExpenseRepository getExpenseRepository() {
		if ( expenseRepository == null ) {
			// Creating the repository also creates its data source and syncer, which are cached in
			// their own fields.
			expenseRepository = new ExpenseRepositoryImpl( getExecutors(), getTimeExpenseDataSource(), getTimeExpenseSyncer() );
		}
		return expenseRepository;
	}

	@Override public TimeSheetStore getTimeSheetStore() {
		if ( timeSheetStore == null ) {
			timeSheetStore = new TimeSheetStoreImpl( getExecutors(), getTimeSheetDataStore() );
		}
		return timeSheetStore;
	}

	@Override public TimeExpenseSyncer getTimeExpenseSyncer() {
		if ( timeExpenseSyncer == null ) {
			timeExpenseSyncer = new ServerTimeExpenseSyncer( new HttpClient(), appContext );
		}
		return timeExpenseSyncer;
	}

	@Override public TimeSheetLineStore getTimeSheetLineStore() {
		if ( timeSheetLineStore == null ) {
			// Building this store needs a logged-in user, because the remote source calls
			// getApiClient().
			timeSheetLineStore = new TimeSheetLineStoreImpl( getExecutors(), getTimeSheetLineRemote(), getTimeSheetLineCache() );
		}
		return timeSheetLineStore;
	}

	public ApiService getApiClient() {
		// Checked on every call, even once the client is cached, so a signed-out session gets
		// IllegalStateException instead of a client.
		if ( SessionManager.getCurrentUser( appContext) == null ) {
			throw new IllegalStateException( "Null Appuser" );
		}
		if ( apiClient == null ) {
			// Built once with a new OkHttpClient; later calls reuse it.
			apiClient = ApiClient.getInstance( new OkHttpClient() );
		}
		return apiClient;
	}

	public AppExecutors getExecutors() {
		return AppExecutorsImpl.INSTANCE;
	}

	public TimeExpenseDataSource getTimeExpenseDataSource() {
		if ( timeExpenseDataSource == null ) {
			timeExpenseDataSource = new DefaultTimeExpenseDataSource();
		}
		return timeExpenseDataSource;
	}

	public TimeSheetRepository<TimeSheetLine> getTimeSheetLineCache() {
		if ( timeSheetLineCache == null ) {
			timeSheetLineCache = new LocalTimeSheetLineSource();
		}
		return timeSheetLineCache;
	}

	public Saver<TimeSheetLine> getTimeSheetLineRemote() {
		if ( timeSheetLineRemote == null ) {
			// Throws IllegalStateException through getApiClient when no user is signed in; nothing
			// is cached then, so a later call tries again.
			timeSheetLineRemote = new RemoteTimeSheetLineSource( getApiClient() );
		}
		return timeSheetLineRemote;
	}

	public TimeSheetSource getTimeSheetDataStore() {
		if ( timeSheetDataStore == null ) {
			timeSheetDataStore = new LocalTimeSheetSource();
		}
		return timeSheetDataStore;
	}
}
