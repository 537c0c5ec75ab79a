/*
 * Lets the user pick one of nine alert sounds for the connected device and hear it played.
 * onCreate reads the device address from the application's device table. initView then fills the
 * adapter with nine ring names and checks the row stored by Setting.getRing for that address.
 * Tapping a row moves the check, saves the position with Setting.setRing for the same address, and
 * plays the matching raw sound. Playback uses one MediaPlayer field, which toCloseIfPlay stops and
 * releases before each new sound and again in onDestroy.
 */
package com.lanrarel.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanrarel.ForYouApplication;
import com.lanrarel.R;
import com.lanrarel.util.Setting;
import com.selletor.library.app.adapter.MyBaseAdapter;
import com.selletor.library.app.adapter.base.BaseViewHolder;
import com.selletor.library.app.ui.activity.base.BaseActivity;
import com.selletor.library.app.utils.MXToast;

public class RingSelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Starts this screen with no extras; the device address is read in onCreate rather than passed
	 * in.
	 */
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, RingSelectActivity.class));
	}

	private ListView lvRingList;
	private SingleSelectAdapter singleSelectAdapter;
	/**
	 * Address of the connected device; it keys both the ring choice read in initView and the one
	 * written on each tap.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the device table can't be read, a toast reports that no device is connected and the
		// screen is asked to finish.
		try {
            address = ForYouApplication.getmDeviceTable().getAddress();
		} catch (Exception e) {
			MXToast.tip(R.string.unconnect);
			finish();
		}
		setContentView(R.layout.activity_ring_select);

		initTitle();

		initView();
	}

	private void initView() {
		lvRingList = findViewById(R.id.lvRingList);

		singleSelectAdapter = new SingleSelectAdapter(this);
		singleSelectAdapter.addItem(getString(R.string.ring_1));
		singleSelectAdapter.addItem(getString(R.string.ring_2));
		singleSelectAdapter.addItem(getString(R.string.ring_3));
		singleSelectAdapter.addItem(getString(R.string.ring_4));
		singleSelectAdapter.addItem(getString(R.string.ring_5));
		singleSelectAdapter.addItem(getString(R.string.ring_6));
		singleSelectAdapter.addItem(getString(R.string.ring_7));
		singleSelectAdapter.addItem(getString(R.string.ring_8));
		singleSelectAdapter.addItem(getString(R.string.ring_9));
		// The stored position picks the checked row; positions 0 to 8 line up with the nine items
		// added above and the nine cases in onItemClick.
		singleSelectAdapter.setCurrentSelectPosition(Setting.getRing(address));
		lvRingList.setAdapter(singleSelectAdapter);

		lvRingList.setOnItemClickListener(this);
	}

	private void initTitle() {
		setTitle(getString(R.string.ring_choice));
		setTitleLeftKeyBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}

	class SingleSelectAdapter extends MyBaseAdapter<String> {

		/**
		 * Index of the checked row; every row is drawn against it, so at most one checkbox is
		 * checked.
		 */
		private int currentSelectPosition;

		public void setCurrentSelectPosition(int currentSelectPosition) {
			this.currentSelectPosition = currentSelectPosition;
			notifyDataSetChanged();
		}

		public SingleSelectAdapter(Context context) {
			super(context);
		}

		@Override
		protected void onItemInflate(int position, String item, BaseViewHolder viewHolder, View rootView) {
			viewHolder.setTextView(R.id.tvTitle, item);
			CheckBox cbSelect = viewHolder.getView(R.id.cbSelect);
			// Both branches set the checkbox because list rows can be reused, and a reused view
			// would otherwise keep the previous row's checked state.
			if (position == currentSelectPosition) {
				cbSelect.setChecked(true);
			} else {
				cbSelect.setChecked(false);
			}
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_ring_list;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		singleSelectAdapter.setCurrentSelectPosition(position);
		Setting.setRing(position, address);
		// Starts as ring0, so a position outside 0 to 8 plays the first sound; for example,
		// position 3 selects ring3.
		int raw = R.raw.ring0;
		switch (position) {
		case 0:
			raw = R.raw.ring0;
			break;
		case 1:
			raw = R.raw.ring1;
			break;
		case 2:
			raw = R.raw.ring2;
			break;
		case 3:
			raw = R.raw.ring3;
			break;
		case 4:
			raw = R.raw.ring4;
			break;
		case 5:
			raw = R.raw.ring5;
			break;
		case 6:
			raw = R.raw.ring6;
			break;
		case 7:
			raw = R.raw.ring7;
			break;
		case 8:
			raw = R.raw.ring8;
			break;
		}
		try {
			// The previous sound is released before a new player is created, so quick taps don't
			// play over each other; a failure to create or start is caught and ignored.
			toCloseIfPlay();
			player = MediaPlayer.create(this, raw);
			player.start();
		} catch (Exception e) {
		}
	}

	private MediaPlayer player;

	/**
	 * Stops and releases the player and then clears the field, so a second call, or a call with no
	 * player, does nothing.
	 */
	private void toCloseIfPlay() {
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
				System.gc();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases any sound still playing when the screen closes.
		toCloseIfPlay();
	}

}
