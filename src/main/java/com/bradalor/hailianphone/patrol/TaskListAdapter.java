/*
 * Binds each row of a patrol-task cursor to a card showing the task's name, range label, ordering
 * label and checked-versus-total progress. Each row is read into a TaskBrief through PatrolHandle.
 * Further PatrolHandle queries supply the checked count and, for time-limited tasks, whether every
 * subtask has timed out; these pick the card background.
 */
package com.bradalor.hailianphone.patrol;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;

public class TaskListAdapter extends CursorAdapter {
	private LayoutInflater mLayoutInflater;

	@SuppressWarnings("deprecation")
	public TaskListAdapter (Context context, Cursor c, int flags) {
		super(context, c, flags);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return mLayoutInflater.inflate(R.layout.patrol_task_list_item, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.patrol_item_card_layout);
		TextView nameView = (TextView) view.findViewById(R.id.tv_patrolname);
		TextView typeView = (TextView) view.findViewById(R.id.task_type_content);
		TextView orderView = (TextView) view.findViewById(R.id.task_order_content);
		TextView progressHasDoneView = (TextView) view.findViewById(R.id.task_progress_hasdone);
		TextView progressTotalView = (TextView) view.findViewById(R.id.task_progress_total);

		PatrolHandle.TaskBrief tb = PatrolHandle.get().getTaskBrief(cursor);

		// Weekly and monthly ranges get their own labels; any other value shows the daily one.
		int type = R.string.task_type_today;
		if (PatrolHandle.PATROL_RANGE_WEEK == tb.rangeType) {
			type = R.string.task_type_week;
		} else if (PatrolHandle.PATROL_RANGE_MONTH == tb.rangeType) {
			type = R.string.task_type_month;
		}
		int order = R.string.task_disorder;
		if (PatrolHandle.PATROL_SEQ_ORDERED == tb.patrolSequnce) {
			order = R.string.task_orderly;
		}
		int hasdone = PatrolHandle.get().getCheckedSubtaskCount(tb.no);
		int total = tb.siteCnt;
		// Done means the checked count equals siteCnt exactly, e.g. 4 of 4.
		boolean allDone = hasdone == total;
		boolean allTimeOut = false;
		// Time-out is only evaluated for time-limited tasks; others never show the time-out
		// background.
		if (tb.patrolTimeLimit==PatrolHandle.PATROL_TIME_LIMIT) {
			allTimeOut = PatrolHandle.get().isSubtaskAllTimeOut(tb.no);
		}

		// Time-out outranks done: a time-limited task with all subtasks timed out shows the
		// time-out card even when 4 of 4 are checked.
		int bdId = R.drawable.patrol_detail_undone;
		if (allTimeOut) {
			bdId = R.drawable.patrol_detail_time_out;
		} else if (allDone) {
			bdId = R.drawable.patrol_total_has_done_bg;
		}
		layout.setBackgroundResource(bdId);

		nameView.setText(tb.patrolName);
		typeView.setText(type);
		orderView.setText(order);
		progressHasDoneView.setText("" + hasdone);
		progressTotalView.setText("" + total);
	}
}
