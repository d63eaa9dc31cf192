/*
 * Shows the workflow activity detail whose id comes from the WF_ACTIVITY_ID extra. It binds the
 * toolbar and installs a WorkflowDetailFragment in the work hours container on first creation
 * only.
 */
package com.sydero.affmlight.view.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydero.affmlight.R;
import com.sydero.affmlight.view.fragment.WorkflowDetailFragment;

import java.util.Objects;

public class WorkflowDetailActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_detail);
        Bundle extras = getIntent().getExtras();
        // The activity cannot start without extras. If the extras lack WF_ACTIVITY_ID, getLong
        // gives 0.
        Objects.requireNonNull(extras);
        long workflowActivityId = extras.getLong("WF_ACTIVITY_ID");
        ButterKnife.bind(this);
        setSupportActionBar(this.toolbar);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.work_hours_container, WorkflowDetailFragment.newInstance(workflowActivityId));
            transaction.commit();
        }
    }
}
