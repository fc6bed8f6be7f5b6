/*
 * Shows the signed-in user's profile as a read-only form. onCreateView binds the fields, reads the
 * stored user id and, only if it is non-null, requests the user info from the server through
 * RequestManager. The callback fills name, number, level, type and the two record fields, then
 * disables them so they cannot be edited.
 */
package com.bradalor.hailianphone.voip;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.PhonePreferences;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.cache.ContextUtil;
import com.bradalor.hailianphone.util.SPUtils;

import hiretrofit2.Response;

import hisense.phone.net.MemberBean;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestUserInfoResult;

public class VoipPersonalInfoFragment extends Fragment {

	private EditText userNameEditText, userNOEditText, userpwdEditText, userLevelEditText, userTypeEditText;
	private ImageView backImageView, cancelImageView;
	private TextView titleTextView;
	private Button registerBn;
	private Context mContext;
	private EditText arEt;
	private EditText vrEt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voip_personal_info_main, container, false);

		mContext = getActivity();
		userNameEditText = (EditText) view.findViewById(R.id.webmanager_et_username);
		userNOEditText = (EditText) view.findViewById(R.id.webmanager_et_userid);
		userpwdEditText = (EditText) view.findViewById(R.id.webmanager_et_password);
		userLevelEditText = (EditText) view.findViewById(R.id.webmanager_et_userlevel);
		userTypeEditText = (EditText) view.findViewById(R.id.webmanager_et_usertype);
		arEt = (EditText) view.findViewById(R.id.voip_am_ar);
		vrEt = (EditText) view.findViewById(R.id.voip_am_vr);

		registerBn = (Button) view.findViewById(R.id.webmanager_apply);
		backImageView = (ImageView) view.findViewById(R.id.back);
		// The back icon keeps its space in the layout but is hidden.
		backImageView.setVisibility(View.INVISIBLE);
		cancelImageView = (ImageView) view.findViewById(R.id.assistant_cancel);
		titleTextView = (TextView) view.findViewById(R.id.title);
		titleTextView.setText(getString(R.string.voip_am_persioninfo_title));
		cancelImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		PhonePreferences.instance();
		String userNum = SPUtils.getFsUserID(ContextUtil.get());
		// With no stored user id, no request is made and the fields keep their layout defaults.
		if (userNum != null) {
			getUserInfo(userNum);
		}
		return view;
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getUserInfo(final String userNum) {
		// Both callbacks touch views and show toasts directly, so they have to be delivered on the
		// main thread.
		RequestManager.getInstance(mContext).getUserInfo(userNum, new ReqCallBack<RequestUserInfoResult>() {
			@Override
			public void onReqSuccess(Response<RequestUserInfoResult> response) {
				// A 200 response with a missing body or user info changes nothing and shows no
				// toast. Any other code shows the code and message joined with no separator, so
				// 404 and "Not Found" give "404Not Found".
				if (response.code() == 200) {
					if (response.body() != null && response.body().getUserInfo() != null) {
						MemberBean memberInfo = response.body().getUserInfo();
						userNameEditText.setText(memberInfo.getUserName());
						userNOEditText.setText(memberInfo.getUserNum());
						userLevelEditText.setText(memberInfo.getLevel());
						userTypeEditText.setText(memberInfo.getType());

						arEt.setText(memberInfo.getAudioRecord());
						vrEt.setText(memberInfo.getVideoRecord());

						// Fields are disabled only after a filled response, so after an error they
						// stay editable.
						setViewEnabled(false);
					}
				} else {
					Toast.makeText(mContext, response.code() + response.message(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The password field is not included, so its enabled state stays as the layout sets it.
	 */
	private void setViewEnabled(boolean able) {
		userNameEditText.setEnabled(able);
		userNOEditText.setEnabled(able);
		userLevelEditText.setEnabled(able);
		userTypeEditText.setEnabled(able);

		arEt.setEnabled(able);
		vrEt.setEnabled(able);
	}
}
