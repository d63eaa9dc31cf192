/*
 * Lists the screens the navigation drawer can show, and ties each to a title key, the module that
 * enables it and a factory for its fragment. `get` keeps only the items that are navigable and
 * whose module appears in the given module rows, in declaration order.
 * `getNavigationDrawerPosition` finds an item's index within that same filtered list.
 */
package com.sydero.affmlight.model;

import com.sydero.affmlight.afgo.TimeExpenseSheetFragment;
import com.sydero.affmlight.afts.RequestsFragment;
import com.sydero.affmlight.afts.TimeSheetListFragment;
import com.sydero.affmlight.view.fragment.BPartnerInfoFragment;
import com.sydero.affmlight.view.fragment.NavigationFragment;
import com.sydero.affmlight.view.fragment.TeamMemberListFragment;
import com.sydero.affmlight.view.fragment.WorkflowListFragment;

import java.util.ArrayList;
import java.util.List;

public enum NavigationDrawerItem
{
	/**
	 * Declaration order is the drawer order, and each constant overrides `getInstance` to build a
	 * new fragment on every call.
	 */
	WORK_FLOWS("AD_WF_Activity_ID", null, Module.Const.affm_wf, true) {
		@Override
		public NavigationFragment getInstance() {
			return new WorkflowListFragment();
		}
	},
	TEAM_MEMBER("AFGO_TeamMember_ID", null, Module.Const.affm_tm, true) {
		@Override
		public NavigationFragment getInstance() {
			return new TeamMemberListFragment();
		}
	},
	B_PARTNER_INFO("C_BPartner_ID", null, Module.Const.main, true) {
		@Override
		public NavigationFragment getInstance() {
			return new BPartnerInfoFragment();
		}
	},
	REQUESTS("R_Request_ID", null, Module.Const.afts, true) {
		@Override
		public NavigationFragment getInstance() {
			return new RequestsFragment();
		}
	},
	TIME_SHEETS("AFTS_TimeSheet_ID", null, Module.Const.afts, true) {
		@Override
		public NavigationFragment getInstance() {
			return new TimeSheetListFragment();
		}
	},
	TIME_EXPENSE("AFGO_TimeExpenseSheet_ID", null, Module.Const.affm_te, true) {
		@Override
		public NavigationFragment getInstance() {
			return new TimeExpenseSheetFragment();
		}
	};

	public final String titleKey;
	public final Module.Const module;
	public final boolean navigable;
	/**
	 * Not final and starts null for every item, so the displayed title can be assigned later,
	 * separately from `titleKey`.
	 */
	public String translation;


	NavigationDrawerItem(final String titleKey, final String translation, final Module.Const module, final boolean navigable)
	{
		this.titleKey = titleKey;
		this.module = module;
		this.navigable = navigable;
		this.translation = translation;
	}

	public static List<NavigationDrawerItem> get(final List<Module> modules)
	{
		final List<NavigationDrawerItem> items = new ArrayList<>();
		for (final NavigationDrawerItem item : values())
		{
			if (item.navigable && item.module.isAvailable(modules))
			{
				items.add(item);
			}
		}
		return items;
	}

	public abstract NavigationFragment getInstance ();

	/**
	 * For example, with only the main and afts modules present, `B_PARTNER_INFO` is 0, `REQUESTS`
	 * is 1 and `TIME_SHEETS` is 2. An item not in the filtered list gets 100.
	 */
	public int getNavigationDrawerPosition(final List<Module> modules)
	{
		int pos = 0;
		for (final NavigationDrawerItem i : get(modules)) {
			if (i == this)
				return pos;
			else if (i.navigable)
				pos++;
		}
		return 100;
	}
}
