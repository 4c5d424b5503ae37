/*
 * Lets the user enter a licence plate, look up where that car is parked, and open the map screen
 * for the returned space. Tapping the header's right-hand text calls getMyCar, which checks the
 * plate, shows a loading dialog and posts it with request code GET_MYCAR. WebAPI sends the reply
 * back through the handler to getResult, which passes it to getMyCarResult by that code. On
 * success the plate is saved to LocalData, so the field is filled with it the next time this
 * screen opens.
 */
package com.garravio.brinotra.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garravio.brinotra.R;
import com.garravio.brinotra.dialog.LoadingDialog;
import com.garravio.brinotra.handler.HandlerActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.util.WebAPI;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkPlateGetCarActivity extends HandlerActivity implements
		View.OnClickListener {
	/**
	 * btnParkList is only made visible so the header's right slot shows; its text child, not the
	 * layout, receives clicks.
	 */
	private LinearLayout btnBack, btnParkList;
	private TextView txtTitle;
	private EditText txtPlate;
	private LoadingDialog ld;
	/**
	 * Request code passed to postData and matched again in getResult.
	 */
	private final int GET_MYCAR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_plategetcar);
		setupViews();
	}

	private void setupViews() {
		this.btnBack = (LinearLayout) this.findViewById(R.id.new_back);
		this.btnParkList = (LinearLayout) this.findViewById(R.id.new_share);
		txtTitle = (TextView) this.findViewById(R.id.text);
		txtTitle.setText("取回我的车");

		// The right slot's image is hidden and its text shown, so the text becomes this screen's
		// search button.
		btnParkList.setVisibility(View.VISIBLE);
		ImageView rightImg = (ImageView) this.findViewById(R.id.right_img);
		rightImg.setVisibility(View.GONE);

		TextView rightText = (TextView) this.findViewById(R.id.right_text);
		rightText.setText("取车");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		txtPlate = (EditText) this.findViewById(R.id.edparkplate);
		// Fills the field with the last plate that found a car, if one was saved.
		if (!TextUtils.isEmpty(new LocalData(this).getCarNumber())) {
			txtPlate.setText(new LocalData(this).getCarNumber());
		}
		ld = new LoadingDialog();
		this.btnBack.setOnClickListener(this);
	}

	private void getMyCar() {
		String cph = this.txtPlate.getText().toString().trim();
		// trim never returns null, so in practice only the empty check applies.
		if (cph == null || "".equals(cph)) {
			Toast.makeText(this, "请输入车牌号!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Dots are removed before the length check, so "A.B.C" becomes "ABC" (length 3) and is
		// rejected.
		cph = cph.replace(".", "").trim();
		if (cph.length() < 5) {
			Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog stays open until getMyCarResult closes it when the reply arrives.
		ld.progressDialogShow(this);
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("cph", cph));
		WebAPI wb = WebAPI.getInstance(this);
		wb.postData(GET_MYCAR, handler, "https://api.carpark.example/Park/GetMyCardLoc", list);
	}

	private void getMyCarResult(String strResult) {
		// Closed before parsing, so a malformed reply still dismisses the dialog.
		ld.progressDialogClose();
		try {
			JSONObject jObj = new JSONObject(strResult);
			// optInt returns 0 when "m" is missing, so a reply without it counts as not found.
			if (jObj.optInt("m") == 1) {

				// The raw field text is stored, dots included, not the cleaned value that was
				// sent.
				new LocalData(this).setCarNumber(txtPlate.getText().toString());
				// Fields of "d" become intent extras, matched by key in
				// ParkPlateGetCarMapActivity.onCreate.
				JSONObject parkModel = jObj.optJSONObject("d");
				String parkId = parkModel.optString("pid");
				String parkName = parkModel.optString("cwh");
				String floorId = parkModel.optString("fid");
				String floorName = parkModel.optString("f");
				Intent intent = new Intent(this,
						ParkPlateGetCarMapActivity.class);
				intent.putExtra("parkId", parkId);
				intent.putExtra("floorId", floorId);
				intent.putExtra("floorName", floorName);
				intent.putExtra("parkName", parkName);
                startActivity(intent);
			} else {
				Toast.makeText(this, "抱歉，未能查出您爱车的位置！", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getResult(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
		// Replies with any other request code are ignored.
		case GET_MYCAR:
			getMyCarResult(b.getString("str"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_text:
			getMyCar();
			break;
		case R.id.new_back:
			finish();
			break;
		}
	}
}
