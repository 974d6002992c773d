/*
 * Checks getDecFilePath: the decrypted file is proposed in the encrypted file's folder, with the
 * ".enc" dropped and ".decrypted" set before any remaining extension.
 */
package pl.com.dorlalor.secapp.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The output file the decryption tab proposes for the encrypted file chosen.
 */
class CommonUtilsTest {

    @Test
    void decryptedFileIsProposedBesideTheEncryptedOneInAFolderWithADot() {
        File folder = new File("archiwum.2024");
        // "umowa.pdf.enc" becomes "umowa.decrypted.pdf"; the dot in the folder name must not
        // count.
        assertEquals(new File(folder, "umowa.decrypted.pdf").getAbsolutePath(),
                CommonUtils.getDecFilePath(new File(folder, "umowa.pdf.enc").getPath()));
        // With no extension left, ".decrypted" simply ends the name.
        assertEquals(new File(folder, "umowa.decrypted").getAbsolutePath(),
                CommonUtils.getDecFilePath(new File(folder, "umowa.enc").getPath()));
    }
}
