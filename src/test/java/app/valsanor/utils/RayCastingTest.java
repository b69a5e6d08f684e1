/*
 * Runs RayCasting under Robolectric on the stub map. The grid helper turns a region list into the
 * double[][] point array that getGridIntersections takes next to the same list, and always passes
 * 2000 and a null last argument. The first test needs a GoogleMap, which the stub MapView hands
 * over only through a message posted to the main looper. The second test needs no map and checks
 * the area and limit arithmetic directly.
 */
package app.valsanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RayCasting: grid path order, the sort switch above 45 degrees, the area scale and the strict size limit. */
@RunWith(RobolectricTestRunner.class)
public class RayCastingTest {

    private static List<LatLng> grid(List<LatLng> region, double angle, GoogleMap map) {
        // Each row is {latitude, longitude} in the region's own order, so the array and the list
        // describe the same polygon.
        double[][] points = new double[region.size()][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[]{region.get(i).latitude, region.get(i).longitude};
        }
        return new RayCasting().getGridIntersections(points, region, angle, 2000, map, null);
    }

    /** 100 m square, gridlines 20 m apart: west-east then east-west going south at 0; at 60 sorted by latitude, at 45 by longitude; a 4 km tall strip gets its first gridline within 20 m of its north edge. */
    @Test
    public void gridPathGoesBackAndForth() {
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync posts the callback to the main looper, so map[0] stays null until the looper
        // is idled on the next line.
        new MapView(RuntimeEnvironment.getApplication(), null).getMapAsync(g -> map[0] = g);
        shadowOf(Looper.getMainLooper()).idle();
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47, 8), 18));
        // 0.0009 degrees of latitude is about 0.0009 × 111320 ≈ 100 m, and 0.0013 degrees of
        // longitude at 47° is about 0.0013 × 111320 × cos 47° ≈ 98.7 m, so the square is roughly
        // 100 m a side.
        double dLat = 0.0009, dLng = 0.0013;
        List<LatLng> square = Arrays.asList(new LatLng(47, 8), new LatLng(47, 8 + dLng),
                new LatLng(47 - dLat, 8 + dLng), new LatLng(47 - dLat, 8));

        List<LatLng> flat = grid(square, 0, map[0]);
        // Ten points make five gridlines of two endpoints each.
        assertEquals(10, flat.size());
        for (int i = 0; i < flat.size(); i += 2) {
            assertEquals(flat.get(i).latitude, flat.get(i + 1).latitude, 1e-9);
            assertEquals(Math.abs(flat.get(i).longitude - flat.get(i + 1).longitude), dLng, 1e-9);
            // Pairs starting at 0, 4 and 8 run west to east, and pairs starting at 2 and 6 run
            // east to west.
            assertEquals(i % 4 == 0, flat.get(i).longitude < flat.get(i + 1).longitude);
            // Each line starts south of where the previous line ended.
            assertTrue(i == 0 || flat.get(i).latitude < flat.get(i - 1).latitude);
        }

        List<LatLng> steep = grid(square, 60, map[0]);
        // How the tilted lines cut the square sets the exact count, so only a lower bound and an
        // even count are checked.
        assertTrue(steep.size() >= 8 && steep.size() % 2 == 0);
        for (int i = 0; i < steep.size(); i += 2) {
            // Pairs starting at 0, 4 and 8 go from south-east to north-west, and the pairs between
            // go the other way.
            assertEquals(i % 4 == 0, steep.get(i).latitude < steep.get(i + 1).latitude);
            assertEquals(i % 4 == 0, steep.get(i).longitude > steep.get(i + 1).longitude);
        }
        List<LatLng> diagonal = grid(square, 45, map[0]);
        // At exactly 45 the first pair still runs west to east, and it runs from north to south.
        assertTrue(diagonal.get(0).longitude < diagonal.get(1).longitude);
        assertTrue(diagonal.get(0).latitude > diagonal.get(1).latitude);

        List<LatLng> tall = Arrays.asList(new LatLng(47.018, 8), new LatLng(47.018, 8 + dLng),
                new LatLng(46.982, 8 + dLng), new LatLng(46.982, 8));
        // The tolerance 20 / 111319.8 is 20 m expressed in degrees of latitude, about 0.00018.
        assertEquals(47.018, grid(tall, 0, map[0]).get(0).latitude, 20 / 111319.8);
    }

    /** Area is square degrees times 1e10 whatever the winding; the size limit is strict. */
    @Test
    public void areaScaleAndStrictLimit() {
        List<LatLng> square = Arrays.asList(new LatLng(0, 0), new LatLng(0, 0.25), new LatLng(0.25, 0.25), new LatLng(0.25, 0));
        RayCasting rayCasting = new RayCasting();
        // 0.25 × 0.25 = 0.0625 square degrees, and × 1e10 that gives 6.25e8.
        assertEquals(6.25e8, rayCasting.getAreaSquareMeters(square), 0);
        // The first three corners form half the square, so the area is 3.125e8.
        assertEquals(3.125e8, rayCasting.getAreaSquareMeters(square.subList(0, 3)), 0);
        List<LatLng> reversed = new ArrayList<>(square);
        Collections.reverse(reversed);
        assertEquals(6.25e8, rayCasting.getAreaSquareMeters(reversed), 0);
        // The area equals 625000000 exactly, so this fails, and one more unit passes: the area
        // must be strictly below the limit.
        assertFalse(rayCasting.isRegionAcceptableSize(square, 625000000));
        assertTrue(rayCasting.isRegionAcceptableSize(square, 625000001));
    }
}
