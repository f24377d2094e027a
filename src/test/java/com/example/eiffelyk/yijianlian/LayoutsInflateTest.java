/*
 * Inflates each file under src/main/res/layout in the app theme and fails once, listing every
 * layout that threw.
 */
package com.example.eiffelyk.yijianlian;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.StandinRunner;

/** Every layout of the app inflates, with the views of the classes it names, in the app's theme. */
@RunWith(StandinRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> failures = new ArrayList<>();
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        File[] files = new File("src/main/res/layout").listFiles();
        for (File file : files) {
            String name = file.getName().replace(".xml", "");
            // The file name is mapped to its R.layout field by reflection; a file with no such
            // field throws and ends the test instead of being collected.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // Inflating with a parent but without attaching gives the root its layout params
                // while keeping it out of the throwaway FrameLayout.
                LayoutInflater.from(context).inflate(id, new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failures.add(name + ": " + e);
            }
        }
        // Comparing the joined failures with the empty string puts every failing layout into one
        // assertion message.
        assertEquals("", String.join("\n", failures));
    }
}
