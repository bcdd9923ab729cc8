/*
 * Robolectric tests that check the generated R class against the packaged resources. Most tests
 * walk the public static int fields of one or more nested R classes by reflection, resolve each id
 * through the application's Resources, and assert that the resource loads or has the value that
 * its name implies. Some tests also pin exact totals, so adding or removing a resource means
 * updating those numbers.
 */
package brasaria.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * JUnit makes a new instance for each test, so every test gets these from the Robolectric
     * application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Collects the id values of every public field of one R nested class; getInt(null) works
     * because those fields are static.
     */
    private static int[] ids(Class<?> type) throws IllegalAccessException {
        Field[] fields = type.getFields();
        int[] ids = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            ids[i] = fields[i].getInt(null);
        }
        return ids;
    }

    @Test
    public void everyFieldNamesTheResourceOfItsTypeAndName() throws IllegalAccessException {
        int count = 0;
        // Each public nested class of R is one resource type, and its simple name, such as string
        // or layout, must equal the type name that Resources reports for every id it holds.
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                count++;
            }
        }
        // The total across all types, so this fails whenever a resource is added or removed.
        assertEquals(655, count);
    }

    @Test
    public void everyStringIsText() throws IllegalAccessException {
        for (int id : ids(R.string.class)) {
            // Trimming makes a string of only whitespace fail too, and the entry name becomes the
            // failure message.
            assertFalse(resources.getResourceEntryName(id), resources.getString(id).trim().isEmpty());
        }
        assertEquals("Payment succeeded", context.getString(R.string.brasaria_pay_success));
    }

    @Test
    public void tipLayoutShowsTheExitMessage() {
        View tip = LayoutInflater.from(context).inflate(R.layout.brasaria_tip, null);
        TextView message = tip.findViewById(R.id.brasaria_tip_msg);
        message.setText(R.string.brasaria_exit_msg);
        assertEquals(context.getString(R.string.brasaria_exit_msg), message.getText().toString());
    }

    @Test
    public void everyLayoutInflatesAndEveryIdIsOnAView() throws IllegalAccessException {
        LayoutInflater inflater = LayoutInflater.from(context);
        int[] viewIds = ids(R.id.class);
        Set<Integer> found = new HashSet<>();
        // Layouts are inflated with no parent, and an id counts as found if any single layout
        // contains a view with it.
        for (int layout : ids(R.layout.class)) {
            View root = inflater.inflate(layout, null);
            for (int id : viewIds) {
                if (root.findViewById(id) != null) {
                    found.add(id);
                }
            }
        }
        for (int id : viewIds) {
            assertTrue(resources.getResourceEntryName(id), found.contains(id));
        }
        View login = inflater.inflate(R.layout.brasaria_account_ui_login_b, null);
        assertNotNull(login.findViewById(R.id.brasaria_account_button_entergame));
    }

    @Test
    public void hexColourNamesAreThoseColours() throws IllegalAccessException {
        // Takes the trailing 5 to 8 lowercase hex digits of a name, such as those in
        // brasaria_color_ff0000.
        Pattern hex = Pattern.compile("_color_([0-9a-f]{5,8})$");
        int checked = 0;
        for (Field field : R.color.class.getFields()) {
            Matcher matcher = hex.matcher(field.getName());
            if (matcher.find()) {
                String digits = matcher.group(1);
                // Parsing as a long and then narrowing keeps the bit pattern of 8-digit ARGB
                // values that exceed the int range.
                int expected = (int) Long.parseLong(digits, 16);
                // Shorter values are treated as opaque, so ff0000 becomes 0xffff0000.
                if (digits.length() < 8) {
                    expected |= 0xff000000;
                }
                assertEquals(field.getName(), expected, context.getColor(field.getInt(null)));
                checked++;
            }
        }
        assertEquals(14, checked);
        // This name has no hex suffix, so it is checked on its own against 0xffff0000.
        assertEquals(Color.RED, context.getColor(R.color.brasaria_color_reg));
    }

    @Test
    public void namedTextSizesAreThatManySp() throws IllegalAccessException {
        // Matches names such as textsize_14 or TextSize14, which are expected to equal 14 sp after
        // scaling by the display metrics.
        Pattern size = Pattern.compile("textsize_?(\\d+)$", Pattern.CASE_INSENSITIVE);
        int checked = 0;
        for (Field field : R.dimen.class.getFields()) {
            Matcher matcher = size.matcher(field.getName());
            if (matcher.find()) {
                float expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        Integer.parseInt(matcher.group(1)), resources.getDisplayMetrics());
                assertEquals(field.getName(), expected, resources.getDimension(field.getInt(null)), 0.01f);
                checked++;
            }
        }
        assertEquals(14, checked);
    }

    @Test
    public void everyDrawableAndAnimationLoads() throws IllegalAccessException {
        for (int id : ids(R.drawable.class)) {
            assertNotNull(resources.getResourceEntryName(id), context.getDrawable(id));
        }
        for (int id : ids(R.anim.class)) {
            assertNotNull(resources.getResourceEntryName(id), AnimationUtils.loadAnimation(context, id));
        }
    }

    @Test
    public void dialogsThemedWithTheStylesHaveNoTitle() throws IllegalAccessException {
        for (int style : ids(R.style.class)) {
            Dialog dialog = new Dialog(context, style);
            // Content is set first so that the window has applied the theme's features before
            // hasFeature is asked.
            dialog.setContentView(R.layout.brasaria_loading);
            assertTrue(resources.getResourceEntryName(style), dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        }
    }

    @Test
    public void logoVideoOpens() throws Exception {
        try (InputStream video = resources.openRawResource(R.raw.brasaria_logovideo)) {
            // A first read returning -1 means the test expects the raw resource to open and hold
            // zero bytes; try-with-resources closes the stream.
            assertEquals(-1, video.read());
        }
    }
}
