/*
 * Maps the feature modules enabled on the server, stored in the AAPP_Module table, to the
 * background worker classes each one needs. `create` stores module rows from a JSON array.
 * `getModules` reads them back sorted by name. `getAvailableWorkerClasses` checks every `Const`
 * against those rows and gathers the workers of the matching ones.
 */
package com.sydero.affmlight.model;

import android.database.Cursor;

import com.sydero.affmlight.afgo.work.SyncCommitmentsWorker;
import com.sydero.affmlight.afgo.work.SyncMyTeamMembershipsWorker;
import com.sydero.affmlight.afgo.work.SyncTimeExpenseItemsWorker;
import com.sydero.affmlight.afgo.work.SyncTimeExpenseSheetsWorker;
import com.sydero.affmlight.afgo.work.SyncWorkFlowsWorker;
import com.sydero.affmlight.afgo.work.UploadTimeExpenseSheetLinesWorker;
import com.sydero.affmlight.data.AappModule;
import com.sydero.affmlight.framework.AppDatabase;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.util.Logger;
import com.sydero.affmlight.work.BaseWorker;
import com.sydero.affmlight.work.afts.SyncRequestProgressWorker;
import com.sydero.affmlight.work.afts.SyncRequestsWorker;
import com.sydero.affmlight.work.afts.SyncTimeSheetsWorker;
import com.sydero.affmlight.work.cntr.SyncUserContractWorker;
import com.sydero.affmlight.work.exta.UploadAttachmentsWorker;
import com.sydero.affmlight.work.main.SyncUserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Module extends AappModule
{
	/**
	 * Each constant's name is matched against a module row's value, and its worker list says which
	 * sync or upload jobs run when that module is present. The `afcm` and `ageo` constants get an
	 * empty worker array from the varargs constructor, so enabling them adds no workers.
	 */
	public enum Const
	{
		main(SyncUserInfo.class),
		cntr(SyncUserContractWorker.class),
		affm(SyncCommitmentsWorker.class),
		affm_tm(SyncMyTeamMembershipsWorker.class),
		affm_wf(SyncWorkFlowsWorker.class),
		affm_te(SyncTimeExpenseSheetsWorker.class, SyncTimeExpenseItemsWorker.class, UploadTimeExpenseSheetLinesWorker.class),
		afcm,
		exta(UploadAttachmentsWorker.class),
		afts(SyncTimeSheetsWorker.class, SyncRequestsWorker.class, SyncRequestProgressWorker.class),
		ageo;

		public final Class<? extends BaseWorker>[] workers;

		@SafeVarargs
		Const (final Class<? extends BaseWorker> ... workers)
		{
			this.workers = workers;
		}

		/**
		 * Compares each row's value with the constant's name, because enum `toString` is not
		 * overridden here. For example, a row with value "afts" enables `afts`. An empty iterable
		 * gives false.
		 */
		public boolean isAvailable (final Iterable<Module> modules)
		{
			for (final Module module : modules)
				if (module.getValue().equals(toString()))
					return true;
			return false;
		}
	}

	/**
	 * A malformed element stops the loop at that point. Rows inserted before it stay stored, and
	 * the error is only logged.
	 */
	public static void create (final JSONArray arr)
	{
		try {
			for (int i = 0; i < arr.length(); i++) {
				final JSONObject json = arr.getJSONObject(i);
				new Module(json).insert();
			}
		}
		catch (JSONException ex) {
			Logger.error(Module.class.getCanonicalName(), ex.getMessage(), ex);
		}
	}

	/**
	 * Workers come out in enum declaration order, and each constant contributes its whole array
	 * once, regardless of how many rows match it.
	 */
	public static List<Class<? extends BaseWorker>> getAvailableWorkerClasses()
	{
		final List<Class<? extends BaseWorker>> workerClasses = new ArrayList<Class<? extends BaseWorker>>();
		final List<Module> modules = getModules();
		for (final Const modulePrefix : Const.values()) {
			if (modulePrefix.isAvailable(modules)) {
				workerClasses.addAll(Arrays.asList(modulePrefix.workers));
			}
		}
		return workerClasses;
	}

	public static List<Module> getModules()
	{
		final List<Module> modules = new ArrayList<>();
		final String sql = "SELECT " + Model.getColumnsSql(COLUMNS) + " FROM AAPP_Module ORDER BY Name";
		final Cursor cursor = AppDatabase.getInstance().query(sql);
		if (cursor.moveToFirst())
			do
				modules.add(new Module(cursor));
			while (cursor.moveToNext());
		cursor.close();
		return modules;
	}

	public Module (final long id)
	{
		super(id);
	}

	public Module (final Cursor cursor)
	{
		super(cursor);
	}

	public Module (final JSONObject json)
	{
		super(json);
	}
}
