/*
 * Lets the user pick a place on a Google map and hands back its address and coordinates to the
 * calling activity. onCreate wires the views and asks for location permission, and onResume checks
 * permission and GPS before requesting the map. onMapReady stores the map and calls
 * requestLocation, which moves the camera to a last known or incoming device fix. The user can
 * then search a typed address or tap the map. Each of these sets selectedLatLng, drops a single
 * marker and fills the field through reverseGeocode. Tapping the result view returns "address",
 * "lat" and "lon" with result code 200.
 */
package com.norvofen.arpayoerjp.wifi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norvofen.arpayoerjp.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the location listener, the text watcher for the address field, the click
 * listener for its three views and the map-ready callback, so all of them share the fields below.
 */
public class ActivityGpsMap extends AppCompatActivity 
										implements LocationListener,
										TextWatcher,
										View.OnClickListener,
										OnMapReadyCallback 
{
	private EditText addressInput;
	private ImageView resultView;
	private ImageView geocoderButton;
	private ImageButton backButton;
	
	private GoogleMap map;
	/**
	 * Null until a position is chosen; applyLocation and onLocationChanged act only while it is
	 * null, so the first device fix never overrides a later search or tap.
	 */
	private LatLng selectedLatLng = null;
	
	/**
	 * True while the address field holds any text, including text set by code; onLocationChanged
	 * ignores fixes while it is true.
	 */
	private boolean addressEdited = false;

    /**
     * Joins the parts with a comma only when both are non-empty: ("Main St", "5") gives "Main St,
     * 5", ("", "5") gives "5", and ("Main St", "") gives "Main St".
     */
    private String joinAddress(String road, String numberplate) {

        String address = null;
        if (!TextUtils.isEmpty(numberplate)) {
            if (!TextUtils.isEmpty(road)) {
                address = road + ", " + numberplate;
            }else{
                address = numberplate;
            }
        }else{
            address = road;
        }
        return address;
    }

	private boolean applyLocation(Location loc){
		// Takes only the first non-null fix, and only while nothing is selected. Removing updates
		// at once stops later fixes from re-running this.
		if( loc != null && selectedLatLng == null) {
	    	LocationManager mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	    	mlocManager.removeUpdates(ActivityGpsMap.this);
	    	
		    selectedLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
		    // Zoom level 15 is used here and in searchAddress. clear() removes the previous marker
		    // so that only one remains.
		    map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));
		    map.clear();
		    map.addMarker( new MarkerOptions().position(selectedLatLng) );
		    hideKeyboard(addressInput);

            addressInput.setText(reverseGeocode());
		    return true;
		}
		return false;
	}
	
	
	/**
	 * Must run after onMapReady has set map, because applyLocation draws on it.
	 */
	private void requestLocation(){
		LocationManager mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(ActivityGpsMap.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
	    		&& ContextCompat.checkSelfPermission(ActivityGpsMap.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	    	// Android 6.0以上 の場合、ユーザー拒否時の処理
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
	        // Request code 1 is handled in onRequestPermissionsResult, which retries through
	        // getMapAsync when access is granted.
	        return;
	    }

	    boolean gpsEnabled     = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean passEnabled    = mlocManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

		if (networkEnabled) {
	    	// Zero minimum time and distance asks for every fix. Each one reaches
	    	// onLocationChanged until applyLocation removes the updates.
	    	mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ActivityGpsMap.this);	    
		}
	    if (gpsEnabled) {
	    	mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ActivityGpsMap.this);
	    }

		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		crit.setPowerRequirement(Criteria.POWER_HIGH);
		crit.setAltitudeRequired(false);
		crit.setBearingRequired(false);
		crit.setSpeedRequired(false);
		crit.setCostAllowed(true);
		
		// With enabledOnly set to true, only a currently enabled provider matching the criteria
		// can be returned.
		String bestProvider = mlocManager.getBestProvider(crit, true);
		
	    Location lastlocate = mlocManager.getLastKnownLocation(bestProvider);
	    		
	    // When the best provider has no cached fix, the network and then the GPS caches are tried,
	    // skipping whichever was already the best provider. The first usable fix ends the search.
	    if( ! applyLocation(lastlocate) ){
		    if (networkEnabled && bestProvider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER) == false) {
		    	mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, ActivityGpsMap.this);
			    lastlocate = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    
			    if( applyLocation(lastlocate) )
			    	return;
	
		    }
	
		    if (gpsEnabled && bestProvider.equalsIgnoreCase(LocationManager.GPS_PROVIDER) == false) {
			    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, ActivityGpsMap.this);
			    lastlocate = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	
			    if( applyLocation(lastlocate) )
			    	return;
		    }
	    }
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Case 1 matches the request code used in onCreate and requestLocation; other codes are
		// ignored.
		switch (requestCode) {
			case 1: {
				// A granted ACCESS_FINE_LOCATION (grantResults[0]) or, without it, a granted
				// ACCESS_COARSE_LOCATION starts the map; the settings dialog is shown only when both are denied.
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || !lacksLocationPermission())) {
					// permission was granted
					if (lacksLocationPermission()) {
						// 許諾されなかったパーミッションがあるとき
						showPermissionSettingsDialog();
					} else {
						// ACCESS_FINE_LOCATION に対しての許諾・非許諾に関わらず、
						// ACCESS_COARSE_LOCATION に対しての許諾を得られた場合
						// ロケーションの取得が可能となるので、GoogleMapを起動する
						SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
						mapFragment.getMapAsync(this);
					}
				} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
					// 許諾されなかったパーミッションがあるとき
					showPermissionSettingsDialog();
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * 位置取得の許諾状態確認
	 *
	 * @return 位置取得不可：true, 位置取得可能：false
	 */
	private boolean lacksLocationPermission() {
		// Below API 23 this is always false. On newer versions it is true only when both the fine
		// and the coarse permission are missing.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ((ContextCompat
				.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat
				.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED));
	}

	/**
	 * 位置取得権限設定ダイアログ
	 */
	private void showPermissionSettingsDialog() {
		// Not cancelable, so the user must either leave the activity or open settings. On return,
		// onResume checks the permission again.
		AlertDialog.Builder ad = new AlertDialog.Builder(this)
				.setCancelable(false)
                .setTitle("案内")
                .setMessage("GPS出席を使用するためには、権限を許可した場合にのみ正常なサービス利用が可能です。アプリの権限設定画面に移動しますか？")
				.setNegativeButton("終了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						finish();
					}
				});

		ad.setPositiveButton("設定移動", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// アプリの詳細設定画面を開く
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The package URI opens this app's own details page rather than the general
				// settings list.
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivityForResult(intent, 200);

			}
		});

		ad.show();
	}




	// ジオコーダーによる位置情報の確定ルーティン
    private String reverseGeocode(){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        String addressText = "error";

        try {
            // A null or empty geocoder result and an IOException both leave addressText as "error"; onClick
            // refuses to return that value.
            addresses = geocoder.getFromLocation(selectedLatLng.latitude, selectedLatLng.longitude, 1);
            if(addresses != null && addresses.size() > 0 ) {
                // Only the first line of the single result is used; joinAddress("", line) returns
                // the line unchanged.
                String addressLine = addresses.get(0).getAddressLine(0);
                addressText = joinAddress("", addressLine);
            }else{
                addressText = "error";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addressText;
    }

	private void searchAddress(){
		// Whitespace-only input trims to "" and gets the same toast as an empty field.
		String addressStr = addressInput.getText().toString().trim();

        if(addressStr.equalsIgnoreCase("")) {
            Toast.makeText(ActivityGpsMap.this, "住所を入力した後検索を押してください。", Toast.LENGTH_SHORT).show();

        } else {

            // map is assigned only in onMapReady, so it stays null until that callback has
            // run after permission and GPS checks.
            if(map == null) {
                Toast.makeText(ActivityGpsMap.this, "権限設定を許可する必要があります。", Toast.LENGTH_SHORT).show();
            } else {

                Geocoder geocoder = new Geocoder(ActivityGpsMap.this);
                List<Address> addresses;
                try {
                    // Up to 10 matches are requested and the first is taken. Unlike applyLocation,
                    // this replaces any position already selected.
                    addresses = geocoder.getFromLocationName(addressStr, 10);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        selectedLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));
                        map.clear();
                        map.addMarker(new MarkerOptions().position(selectedLatLng));
                        // The field is overwritten with the reverse-geocoded form of the found
                        // point, not the text the user typed.
                        addressInput.setText(reverseGeocode());
                        hideKeyboard(addressInput);
                    } else {
                        Toast.makeText(ActivityGpsMap.this,
                                "住所を検索することはできません。 住所を確認ください",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    // A failed lookup is only logged, so the user sees no toast and the selection
                    // stays unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    public void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

	
	@Override
	public void onClick(View v) {
		// The search icon, the back button and the result view are the only views given this
		// listener. So the final branch runs only for the result view, which confirms the
		// selection.
		if( R.id.gpsmap_geocoder == v.getId() ){
			searchAddress();
		} else if( R.id.ib_wifi_back == v.getId() ){
            finish();
        }  else {

            // "error" is the text reverseGeocode leaves on failure; it is rejected regardless of
            // case, as is an empty field.
            String address = addressInput.getText().toString().trim();
			if( selectedLatLng == null ){
                //선택된 자리가 정해지지 않았을때
                Toast.makeText(this, "位置を再度指定してください", Toast.LENGTH_SHORT).show();
			} else if( ! address.isEmpty() && address.equalsIgnoreCase("error") == false ) {
				Intent it = new Intent();
				it.putExtra("address", address);
				it.putExtra("lat", selectedLatLng.latitude);
				it.putExtra("lon", selectedLatLng.longitude);
				// The caller reads the address as a String and lat/lon as doubles under these
				// keys, with result code 200.
				setResult(200, it);
				finish();
			} else {
				Toast.makeText(this, "位置を再度指定してください", Toast.LENGTH_SHORT).show();	
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitygpsmap);
		
		addressInput = (EditText) findViewById(R.id.gpsmap_address);
		resultView = (ImageView) findViewById(R.id.gpsmap_result);
		backButton = (ImageButton) findViewById(R.id.ib_wifi_back);
		geocoderButton = (ImageView) findViewById(R.id.gpsmap_geocoder);

		// The listeners must be set here, since onClick and onTextChanged dispatch on these views.
		backButton.setOnClickListener(this);
        resultView.setOnClickListener(this);
		geocoderButton.setOnClickListener(this);
		addressInput.addTextChangedListener(this);


		//로케이션 정보의 가져옴을 허락하지 않아있을때
		if(lacksLocationPermission()){
			// When permission is already held, nothing is asked here and onResume starts the map.
			android.support.v4.app.ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
					1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 위치정보 권한이 있을 때만 진행
		if ( ! lacksLocationPermission() ) {
			// GPS가 꺼져 있으면 위치 서비스 설정 다이얼로그를 표시
			if ( checkGpsEnabled() ) {

				// Google Map 의 준비가 완성되면 onMapReady(GoogleMap) 콜백이 불려지게 된다.
				SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
				// This runs on every resume, so onMapReady and requestLocation run again. A
				// position selected earlier is kept, because applyLocation skips when
				// selectedLatLng is set.
				mapFragment.getMapAsync(this);


			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the updates requestLocation registered; onResume registers them again through the
		// map callback onMapReady().
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(ActivityGpsMap.this);
	}
	

	@Override
	public void onLocationChanged(Location loc) {
		// A fix is ignored once a position exists or while the field has text, so a typed address
		// is not replaced by the device location.
		if( selectedLatLng == null && ! addressEdited ) {  
			applyLocation(loc);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
        // Location정보 설정이 진행중에 Provider상태가 변경되었을때.
	}

	@Override
	public void onProviderEnabled(String provider) {
        // Location정보 설정이 진행중에 Provider상태가 변경되었을때.
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        // Location정보 설정이 진행중에 statusProvider상태가 변경되었을때.
	}
	
	public boolean checkGpsEnabled(){
		// Only the GPS provider counts; with just the network provider on, the dialog is shown and
		// the map is not requested.
		boolean ret = true;
		
		LocationManager mlocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	    boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    if( ! gpsEnabled ){
	    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	    	dlg.setTitle("位置サービス設定");
	    	dlg.setMessage("位置サービス 機能(GPS)を 設定してください。");
	    	dlg.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// GPS Location Setting
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// Opens the system location settings; when the user comes back, onResume runs
					// this check again.
					startActivity(intent);
					dialog.dismiss();						
				}
			});
	    	
	    	
	    	dlg.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 프로그램 종료
					finish();
					dialog.dismiss();						
				}
	    	});
	    	
	    	dlg.show();
	    	// Returning false keeps onResume from requesting the map until GPS is turned on.
	    	ret = false;
	    }
		
		return ret;
	}
	

	/**
	 * 地図の準備が即座にcallaback
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Assigned before requestLocation, which reaches applyLocation and needs a non-null map.
		map = googleMap;
		
		// 地図の位置を決めること
		requestLocation();
		
		// 地図上の場所が選択されたときに使用されるリスナーが設定しています。
		map.setOnMapClickListener(mapClickListener);
	}
	

	/**
	 * 地図クリックリスナーの実装（GoogleMapに設定）
	 */
	private GoogleMap.OnMapClickListener mapClickListener =  new GoogleMap.OnMapClickListener() {
		// A tap replaces any earlier selection, including one from a search or a device fix.
		@Override
		public void onMapClick(LatLng point) {

			// 그려진 모든 도형들을 지운다
			map.clear();
			
			// 지도상에 클릭된 위치에 마킹표시한다.
			map.addMarker( new MarkerOptions().position(point) );
			hideKeyboard(addressInput);
			
			// 선택된 위치정보를 저장한다.
			selectedLatLng = point;
				
			// 변경된 주소 정보를 clear한다. 
			addressEdited = false;
			// setText fires onTextChanged, which sets addressEdited again from the length of the
			// new text.
			addressInput.setText(reverseGeocode());
		}
	};
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for text set by code as well as for typing, so every non-empty setText in this
		// class marks the field as edited.
		if( s.length() == 0)
			addressEdited = false;
		else
			addressEdited = true;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}
	@Override
	public void afterTextChanged(Editable s) {}

}
