/*
 * Turns geolocation on, grants the location permission and sets a last known GPS fix at 59.94 N,
 * 30.31 E. It then launches the app and waits for the region dialog fragment. The dialog must name
 * "САНКТ-ПЕТЕРБУРГ" while the menu does not yet have it, and tapping Yes must add that section to
 * the menu.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** With geolocation on, the region found for the device's position is offered once; Yes adds its section to the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoTest {

	@Test
	public void offersTheRegionsSectionAndAddsIt() throws Exception {
		// Set before launch so that the start flow asks for the region.
		Loader.IS_GEO_ENABLED = true;
		shadowOf(AppRun.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.94);
		here.setLongitude(30.31);
		// Setting the fix on the shadow LocationManager lets the app's last-known lookup return
		// it.
		shadowOf((LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		FragmentActivity main = (FragmentActivity) AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("fragment_dialog_geo") != null, 20000);
		DialogFragment offer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_dialog_geo");
		assertNotNull("no region offer", offer);
		assertEquals("САНКТ-ПЕТЕРБУРГ", ((TextView) offer.getView().findViewById(R.id.text_dialog_geo_region)).getText().toString());
		// The section is only offered at this point, not yet added.
		assertFalse(AppRun.texts(main).contains("САНКТ-ПЕТЕРБУРГ"));
		offer.getView().findViewById(R.id.text_dialog_geo_yes).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("САНКТ-ПЕТЕРБУРГ"), 5000);
		AppRun.shot(main, "geo_menu");
		assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).contains("САНКТ-ПЕТЕРБУРГ"));
	}
}
