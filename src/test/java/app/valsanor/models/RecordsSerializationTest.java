/*
 * Round-trips a survey, a flight diagnostic and user settings through Java object streams in one
 * array and checks that nothing is lost. Serializing the copy again must give the very same bytes.
 * A few nested values, such as a region point and a processed composite, are also read back
 * explicitly.
 */
package app.valsanor.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the records survive Java serialization whole. */
@RunWith(RobolectricTestRunner.class)
public class RecordsSerializationTest {

    private static byte[] bytes(Object object) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the object stream flushes its buffered data into out before the bytes are taken.
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(object);
        }
        return out.toByteArray();
    }

    @Test
    public void recordsSurviveSerialization() throws Exception {
        SurveyModel survey = new SurveyModel();
        survey.setAltitude(30);
        survey.setCamera_temperature(CameraTemperature.CLOUDY);
        survey.setAircraft_model("Phantom 4 Pro");
        SimpleLatLong point = new SimpleLatLong();
        point.latitude = 47.0001;
        point.longitude = 8.0002;
        // Adds to the list that the getter returns, so the constructor must already have created
        // the region.
        survey.getRegion().add(point);
        ProcessedComposite composite = new ProcessedComposite();
        composite.setJob_id("job");
        composite.setThumb_key("thumb");
        survey.setProcessed_composite(composite);

        FlightDiagnostic diagnostic = new FlightDiagnostic();
        diagnostic.setSurvey_id("s1");
        FlightDiagnosticEntry entry = new FlightDiagnosticEntry();
        entry.timestamp = 5;
        entry.message = "took photo";
        diagnostic.addEntry(entry);

        UserSettingsModel settings = new UserSettingsModel();
        settings.setUser_id("u1");
        settings.setPro_enabled(true);
        settings.setTimestamp_last_use_utc(7);

        // Writing the three together checks that they serialize side by side in a single stream.
        Object[] records = {survey, diagnostic, settings};
        byte[] written = bytes(records);
        Object[] copy = (Object[]) new ObjectInputStream(new ByteArrayInputStream(written)).readObject();
        // Equal bytes show that every serialized field came back with the same value, including
        // fields not asserted below.
        assertArrayEquals(written, bytes(copy));
        SurveyModel survived = (SurveyModel) copy[0];
        // The creation timestamp is never set here, so this checks that whatever value the
        // constructor assigned survives.
        assertEquals(survey.getTimestamp_created_utc(), survived.getTimestamp_created_utc());
        assertEquals(8.0002, survived.getRegion().get(0).longitude, 0);
        assertEquals("thumb", survived.getProcessed_composite().getThumb_key());
        assertEquals("took photo", ((FlightDiagnostic) copy[1]).getEntries().get(0).message);
        assertEquals("u1", ((UserSettingsModel) copy[2]).getUser_id());
    }
}
