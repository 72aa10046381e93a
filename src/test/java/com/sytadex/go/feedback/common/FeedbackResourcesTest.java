/*
 * Tests FeedbackResources' three loaders against settings in FeedbackConfig. Layouts are inflated
 * by name from a layout path, strings are read from a default or a language-specific properties
 * file, and drawables come from an ordered list of folders, scaled to a target density. Results go
 * through the shared ResourceCache, so it is cleared before each test and again before a lookup
 * that must not reuse earlier results. The default locale is restored after each test, because the
 * string test changes it.
 */
package com.sytadex.go.feedback.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import cn.m15.mimerix.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackResourcesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * This is captured when JUnit creates the test instance, before any test has changed the
     * default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        ResourceCache.getInstance().cache.clear();
        // The loaders need a context; the Robolectric application supplies the app's compiled
        // resources.
        FeedbackConfig.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void inflateLayoutReadsTheAppsCompiledLayoutByName() {
        FeedbackConfig.layoutPath = "res/layout/";

        // A name with or without the .xml suffix gives the same layout, while an unknown name
        // gives null rather than an exception.
        View byName = FeedbackResources.inflateLayout("activity_transfer");
        View byFile = FeedbackResources.inflateLayout("activity_transfer.xml");

        assertTrue(byName.findViewById(R.id.transfer_percent) instanceof TextView);
        assertTrue(byFile.findViewById(R.id.transfer_percent) instanceof TextView);
        assertNull(FeedbackResources.inflateLayout("no_such_layout"));
    }

    @Test
    public void getStringResourcePrefersTheSourceForThePhonesLanguageAndFallsBack() throws IOException {
        FeedbackConfig.defaultStringSource = write("strings.properties", "title=Feedback\nsend=Send\n");
        FeedbackConfig.alternateStringSource = write("strings_zh.properties", "title=反馈\n");

        // Under a Chinese locale, a key found in the alternate file wins. A key missing there
        // falls back to the default file, and a key missing from both comes back null or empty.
        Locale.setDefault(Locale.CHINA);
        assertEquals("反馈", FeedbackResources.getStringResource("title"));
        assertEquals("Send", FeedbackResources.getStringResource("send"));
        assertTrue(TextUtils.isEmpty(FeedbackResources.getStringResource("missing")));

        // Clearing first means nothing loaded under the Chinese locale can answer the lookup made
        // under the US locale.
        ResourceCache.getInstance().cache.clear();
        Locale.setDefault(Locale.US);
        assertEquals("Feedback", FeedbackResources.getStringResource("title"));
    }

    @Test
    public void getDrawableResourceTakesTheFirstSourceHoldingTheFileAtTheTargetDensity() {
        // The first source is an empty temporary folder, so the lookup has to pass over it and
        // find the file in the app's drawable folder.
        ResourceSource empty = new ResourceSource();
        empty.path = dir.getRoot() + File.separator;
        ResourceSource app = new ResourceSource();
        app.path = "src/main/res/drawable/";
        FeedbackConfig.resourceSources = Arrays.asList(empty, app);
        // 320 dpi is xhdpi. A 96 px image read at mdpi's 160 dpi is scaled by 320/160 = 2, giving
        // 192.
        FeedbackConfig.targetDensity = 320;

        BitmapDrawable logo = (BitmapDrawable) FeedbackResources.getDrawableResource("ap_logo.png");

        // a 96 px file, read as mdpi and scaled for xhdpi
        assertEquals(192, logo.getIntrinsicWidth());
        // The second request returns the very same object, so drawables are served from the cache.
        assertSame(logo, FeedbackResources.getDrawableResource("ap_logo.png"));
        assertNull(FeedbackResources.getDrawableResource("missing.png"));
    }

    /**
     * Writes the text as UTF-8 to a new file in the temporary folder and returns its path, which
     * the config uses as a string source.
     */
    private String write(String name, String text) throws IOException {
        File file = dir.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
