/*
 * Opens the PDF assignment in the course at tab position 3, 1 and waits until the read activity's
 * PDF container receives a child view. It then checks that the downloaded file in the public
 * Downloads directory begins with the PDF signature. It also checks that the viewer, having no
 * licence, shows a message naming the file instead of pages.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.widget.RelativeLayout;

import com.epapyrus.plugpdf.core.viewer.ReaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** A PDF assignment is downloaded and handed to the PlugPDF viewer, which (unlicensed) shows no pages. */
@RunWith(RobolectricTestRunner.class)
public class PdfAssignmentTest {

    @Test
    public void pdfIsDownloadedAndHandedToTheViewer() throws Exception {
        AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 1);
        AppHost.tapAssignment(course, "WEEK 1: KEEPING A TEACHING JOURNAL", "Read: Reflective Practice (PDF)");
        EPReadVisitActivity read = AppHost.next(course, EPReadVisitActivity.class);

        RelativeLayout container = read.findViewById(R.id.pdfContainer);
        // The viewer is added only after the file has been fetched, so the test polls for the
        // container's first child.
        AppHost.until("the viewer to get the file", () -> container.getChildCount() > 0);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "4011.pdf");
        // Only the first four bytes are compared, the "%PDF" header, so any PDF version passes.
        assertArrayEquals("%PDF".getBytes(), Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 4));
        ReaderView viewer = (ReaderView) container.getChildAt(0);
        // The viewer shows this text in place of pages; it names the file 4011.pdf.
        assertEquals("No PDF viewer licence is installed, so 4011.pdf cannot be shown.", viewer.getText().toString());
    }
}
