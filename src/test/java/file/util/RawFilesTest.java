/*
 * A raw resource copied to a path whose parent folder does not exist must throw
 * FileNotFoundException.
 */
package file.util;

import static org.junit.Assert.assertThrows;

import com.calrovel.android.vrapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RawFilesTest {

    @Test
    public void copyIntoAMissingFolderFailsInsteadOfReturningTheUnwrittenFile() throws Exception {
        // The "missing" folder is never created inside the fresh temp directory.
        File target = new File(Files.createTempDirectory("raw").toFile(), "missing/ip.json");
        assertThrows(FileNotFoundException.class,
                () -> RawFilesKtKt.copyRawFileTo(RuntimeEnvironment.getApplication(), R.raw.ip_raw, target));
    }
}
