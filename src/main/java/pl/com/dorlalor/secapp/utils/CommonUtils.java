/*
 * Static helpers for the rest of the app. They read, hash, write and delete files, name the output
 * of decryption, and map strings and document types to enum values and file extensions. Others
 * open Swing choosers and confirmation dialogs, format self-test results as plain or HTML text,
 * and look up a component's version from its jar manifest, Maven properties or app.properties. The
 * test report runs from getAllTestsResults through prepareTestsResultsString to
 * getTestResultWithOrWithoutHtmlFormat, and its calls share one AtomicBoolean that this code can
 * only set to false. Failures are mostly logged through logStackTrace rather than thrown.
 */
package pl.com.dorlalor.secapp.utils;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.com.dorlalor.eclo.sopel.types.DigestType;
import pl.com.dorlalor.eclo.sopel.types.SopelExtensionType;
import pl.com.dorlalor.eclo.sopel.types.document.DocumentType;
import pl.com.dorlalor.eclo.sopel.types.document.FileDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MemoryDocument;
import pl.com.dorlalor.eclo.sopel.types.document.MimeType;
import pl.com.dorlalor.pki.dss.utils.DSSUtils;
import pl.com.dorlalor.provider.gui.impl.ChangeFontSizeButton;
import pl.com.dorlalor.secapp.websocket.WebSocketObject;
import pl.com.dorlalor.secapp.websocket.WebSocketServerInstance;
import pl.com.dorlalor.utils.ChangeFontUtils;
import pl.com.dorlalor.utils.ComponentUtils;

public class CommonUtils {

    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Returns the absolute form of the whole path, file name included, resolved against the
     * working directory; null gives an empty string.
     */
    public static String getDirectory(String pathToFile) {
        if (pathToFile == null) {
            return "";
        }

        File f = new File(pathToFile);
        return f.getAbsolutePath();
    }

    public static String getFileContentB64(String fileName) throws Exception {
        File file = new File(fileName);
        byte[] encoded = null;
        // The whole file is read into memory, with its current length as the expected size.
        try (InputStream in = FileUtils.openInputStream(file)) {
            encoded = Base64.encodeBase64(IOUtils.toByteArray(in, file.length()));
        }
        if (encoded == null) {
            throw new Exception("File " + fileName + " could not be readed.");
        }
        // Base64 output contains only ASCII characters, so decoding it as US-ASCII loses nothing.
        return new String(encoded, StandardCharsets.US_ASCII);
    }

    /**
     * Reads the whole file, wraps it as a MemoryDocument and digests its bytes into lowercase hex;
     * read errors are thrown, but any failure in the digest step returns null.
     */
    public static String getFileHash(String fileName, String digestAlgo) throws IOException, NoSuchAlgorithmException {
        File file = new File(fileName);
        byte[] encoded = FileUtils.readFileToByteArray(file);
        MemoryDocument memoryDocument = new MemoryDocument(encoded, fileName, MimeType.BINARY);

        try (InputStream inputStream = new ByteArrayInputStream(memoryDocument.getBytes())) {
            // valueOf is case-sensitive and needs the exact DigestType constant name; an unknown
            // name throws IllegalArgumentException, which the catch below turns into null.
            byte[] digest = DSSUtils.digest(DigestType.valueOf(digestAlgo), inputStream);
            return Hex.encodeHexString(digest);
        } catch (Exception e) {
            return null;
        }
    }

    //pobranie nazwy pliku
    public static String getFileName(String path) {
        if ((path == null) || (path.isEmpty())) {
            return null;
        }

        // A path with no name element, such as a root, makes getFileName return null, so callers
        // must pass a path that ends in a name.
        Path p = Paths.get(path);
        return p.getFileName().toString();
    }

    public static void writeToFile(String signedFilePath, String contentB64) throws IOException {
        // The whole Base64 string is decoded into memory before anything is written.
        writeToFile(signedFilePath, Base64.decodeBase64(contentB64));
    }

    public static void writeToFile(String signedFilePath, byte[] data) throws IOException {
        // FileOutputStream creates the file or truncates an existing one, so old contents are
        // replaced; the parent directory must already exist.
        try (FileOutputStream fos = new FileOutputStream(signedFilePath)) {
            fos.write(data);
        }
    }

    /**
     * A failed delete is logged and not thrown; a file that vanishes between the exists check and
     * the delete raises an IOException, which is logged the same way.
     */
    public static void tryToRemoveFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            try {
                log.debug("Removing file: " + file.getCanonicalPath());
                Files.delete(file.toPath());
            } catch (IOException e) {
                CommonUtils.logStackTrace(e);
            }
        } else {
            log.debug("File: " + path + " does not exist.");
        }
    }

    public static void logStackTrace(Throwable cause) {
        log.error("An error occurred: " + cause.getClass());
        // Compares simple class names, so these exception types need not be on the classpath; a
        // matching timeout gets only its message logged, and every other error gets its full trace
        // at debug level.
        if (cause.getClass().getSimpleName().equals("SocketTimeoutException")
                || (cause.getClass().getSimpleName().equals("CloseException") && cause.getCause().getClass().getSimpleName().equals("TimeoutException"))) {
            log.error(cause.getMessage());
            return;
        }
        try {
            StringWriter error = new StringWriter();
            // Prints the trace into a string so it is written as a single debug entry.
            cause.printStackTrace(new PrintWriter(error));
            log.debug("Stack trace: \n" + error.toString());
        } catch (Exception e) {
            log.error("Error while logging the stack trace: " + e.getMessage());
        }
    }

    public static SopelExtensionType getSopelExtensionTypeFromString(String extensionType) throws Exception {
        if (extensionType == null) {
            throw new Exception("extensionType is null");
        }
        // Matching is case-insensitive, so "l_t" and "L_T" both give L_T; null and any unlisted
        // name throw.
        switch (extensionType.toUpperCase()) {
            case "UNKNOWN":
                return SopelExtensionType.UNKNOWN;
            case "XML_DSIG":
                return SopelExtensionType.XML_DSIG;
            case "BES":
                return SopelExtensionType.BES;
            case "C":
                return SopelExtensionType.C;
            case "T":
                return SopelExtensionType.T;
            case "L_T":
                return SopelExtensionType.L_T;
            case "X":
                return SopelExtensionType.X;
            case "X_L":
                return SopelExtensionType.X_L;
            case "A":
                return SopelExtensionType.A;
            default:
                throw new Exception("Unknown ExtensionType: " + extensionType + ". Could not convert to SopelExtensionType.");
        }
    }

    @SafeVarargs
    public static List<Pair<String, Boolean>> createTestsResultsList(final Pair<String, Boolean>... pairs) {
        // Arrays.asList returns a fixed-size list backed by the array: add and remove throw, and
        // set writes through to the array.
        return Arrays.asList(pairs);
    }

    public static Pair<String, Boolean> createPair(String key, Boolean value) {
        return new Pair<>(key, value);
    }

    /**
     * Replaces each "<>" placeholder from left to right with the params in order, e.g. "File <> in
     * <>" with ("a", "b") gives "File a in b"; a null text throws NullPointerException at the
     * isEmpty check.
     */
    public static String setTextBundleParameters(String text, String... params) throws Exception {
        if (text.isEmpty()) {
            throw new Exception("Text to be filled is empty.");
        }
        final String pattern = "<>";
        final StringBuilder outputText = new StringBuilder(text);
        // negative limit keeps trailing empty parts, so a placeholder at the end is counted
        if (text.split(pattern, -1).length - 1 != params.length) {
            throw new Exception("Parameters count in text does not match the parameters count passed in function arguments.");
        }

        Arrays.stream(params).forEachOrdered(s -> {
            // The search starts from index 0 each time, so a param that itself contains "<>" is
            // filled by the next param: "<> <>" with ("<>", "b") gives "b <>".
            int index = outputText.indexOf(pattern);
            if (index == -1) {
                //an error occurred, returning empty string
                outputText.delete(0, outputText.length());
                return;
            }
            // index + 2 spans the two characters of the placeholder.
            outputText.replace(index, index + 2, s);
        });

        String outputString = outputText.toString();
        // An empty result also follows from valid input: the text "<>" with an empty param fills
        // to "" and throws here.
        if (outputString.isEmpty()) {
            throw new Exception("An error occurred while filling the text parameter with one of arguments.");
        }
        return outputString;
    }

    /**
     * Picks the localized positive or negative label; in HTML the label is wrapped in a green or
     * #CB0000 font tag.
     */
    private static String getTestResultWithOrWithoutHtmlFormat(boolean positive, boolean htmlFormat, ResourceBundle bundle) {
        String result = bundle.getString(positive ? "ServerStatusForm.autodiagnose.positive" : "ServerStatusForm.autodiagnose.negative");
        if (htmlFormat)
            return "<font color=\"" + (positive ? "green" : "#CB0000") + "\">" + result + "</font>";
        return result;
    }

    private static String prepareTestsResultsString(String testsName, List<Pair<String, Boolean>> testsResultsList, AtomicBoolean isEveryTestPassedCorrectly, boolean htmlCssFormat, ResourceBundle bundle) {
        // A larger font-size choice gives a lower heading number and so a bigger heading: ordinal
        // 0 gives h3, ordinal 2 gives h1.
        String headerTag = "h" + (3 - ChangeFontSizeButton.getCurrentlyChosenFontSize().ordinal());
        // The scaled size for base 10 is cast to int, which drops any fraction, e.g. 12.8 becomes
        // 12.
        String fontSizeStyleProperty = "font-size:" + (int) ChangeFontUtils.calculateNewSizeBasedOnCurrentSizeLevel(10) + "px;";

        StringBuilder testsResults;
        if (htmlCssFormat) {
            testsResults = new StringBuilder("<").append(headerTag).append(" style=\"padding-bottom: 0; margin-bottom: 0;\">")
                    .append(testsName).append("</").append(headerTag).append(">");
        } else {
            testsResults = new StringBuilder(testsName).append('\n');
        }
        if (htmlCssFormat)
            testsResults.append("<ul style=\"margin-top: 4px; padding-top: 0; ").append(fontSizeStyleProperty).append("\">");
        // Each entry is filled into the bundle's testResult pattern by MessageFormat, with the
        // test name as the first argument and the result label as the second; it becomes an li
        // item in HTML, or a tab-prefixed line in plain text.
        testsResultsList.forEach(
                p -> testsResults.append(htmlCssFormat ? "<li>" : '\t')
                        .append(MessageFormat.format(bundle.getString("ServerStatusForm.autodiagnose.testResult"),
                                p.getKey(), getTestResultWithOrWithoutHtmlFormat(p.getValue(), htmlCssFormat, bundle)))
                        .append(htmlCssFormat ? "</li>" : '\n')
        );
        // Any failing entry sets the flag to false and nothing here sets it back, so the caller
        // must start it at true and read it after all lists are done.
        testsResultsList.forEach(b -> {
            if (!b.getValue())
                isEveryTestPassedCorrectly.set(b.getValue());
        });
        if (htmlCssFormat)
            testsResults.append("</ul>");
        return testsResults.toString();
    }

    /**
     * @param htmlFormatting Is html formatting used?
     * @return String representing all tests outcomes
     */
    public static String getAllTestsResults(List<Pair<String, Boolean>> connectionPositiveResults,
                                            List<Pair<String, Boolean>> cryptoNegativeResults,
                                            List<Pair<String, Boolean>> cryptoPositiveResults,
                                            AtomicBoolean isEveryTestPassedSuccessfully,
                                            boolean htmlFormatting, ResourceBundle bundle) {
        // The sections always come in this order: ports positive, crypto negative, crypto
        // positive; plain text starts with a newline and gets no closing tail.
        String resultsString = (htmlFormatting ? "<html><body style=\"font-family:Arial;\">" : '\n')
                + prepareTestsResultsString(bundle.getString("ServerStatusForm.autodiagnose.portsTestsHeaderPositive"),
                connectionPositiveResults, isEveryTestPassedSuccessfully, htmlFormatting, bundle)
                + prepareTestsResultsString(bundle.getString("ServerStatusForm.autodiagnose.cryptoTestsHeaderNegative"),
                cryptoNegativeResults, isEveryTestPassedSuccessfully, htmlFormatting, bundle)
                + prepareTestsResultsString(bundle.getString("ServerStatusForm.autodiagnose.cryptoTestsHeaderPositive"),
                cryptoPositiveResults, isEveryTestPassedSuccessfully, htmlFormatting, bundle) +
                (htmlFormatting ? "</body></html>" : "");
        return resultsString;
    }

    public static DocumentType getSuggestedVerifyDocType(FileDocument fileDocument) {
        DocumentType docType = null;
        try {
            // Any Throwable, Errors included, is logged, and null is returned, so callers must
            // handle a null type.
            docType = DSSUtils.getDocumentType(fileDocument);
        } catch (Throwable t) {
            log.error("Error while detecting document type, file: " + fileDocument.getFilePath(), t);
        }
        return docType;
    }

    public static String existingFileChoose(Component parent, String filePath, FileFilter[] filters) {
        // The filters are added next to the chooser's default accept-all filter; the method
        // returns the chosen path, or null when the dialog is cancelled or fails.
        JFileChooser fc = new ExistingFileChooser(filePath);
        if (filters != null) {
            for (FileFilter filter : filters) {
                fc.addChoosableFileFilter(filter);
            }
        }
        int returnVal = fc.showOpenDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            return file.getPath();
        }
        return null;
    }

    public static String existingMultipleFilesChoose(Component parent, DefaultListModel<String> filelistModel, FileFilter[] filters, String currentDirectoryPath) {
        JFileChooser fc = currentDirectoryPath == null ? new ExistingFileChooser() : new ExistingFileChooser(currentDirectoryPath);
        if (filters != null) {
            for (FileFilter filter : filters) {
                fc.addChoosableFileFilter(filter);
            }
        }
        fc.setMultiSelectionEnabled(true);
        ChangeFontUtils.scaleWindowFontsToSpecificSize(fc, true, true);
        int returnVal = fc.showOpenDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File files[] = fc.getSelectedFiles();
            // Adds the selected paths in order, skipping any already in the model, so picking the
            // same file twice leaves one entry.
            Arrays.stream(files).map(File::toString).forEachOrdered(f -> {
                if (!filelistModel.contains(f)) {
                    filelistModel.addElement(f);
                }
            });
        }
        String filePath = null;
        try {
            // Returns the chooser's last directory even when the user cancels, so the caller can
            // reopen it there; null only if resolving the canonical path fails.
            filePath = fc.getCurrentDirectory().getCanonicalPath();
        } catch (IOException ioException) {
            logStackTrace(ioException);
        }
        return filePath;
    }

    public static String overwriteFileChooser(Component parent, String filePath, Boolean checkExistsFile, int jFileChooserMode) {
        // A null path becomes "" for the constructor; the method returns the chosen absolute path,
        // or null unless the user approves.
        OverwriteFileChooser fc = new OverwriteFileChooser(filePath == null ? "" : filePath);
        fc.setFileSelectionMode(jFileChooserMode);
        fc.setCheckExistsFile(checkExistsFile);
        int state = fc.showSaveDialog(parent);

        if (state == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            return file.getAbsolutePath();
        }

        return null;
    }

    /**
     * Builds the output path for decryption, e.g. "/d/report.pdf.enc" loses ".enc", then the
     * ".pdf" extension is split off, giving "/d/report.decrypted.pdf"; "/d/data.enc" gives
     * "/d/data.decrypted".
     */
    public static String getDecFilePath(String oldPath) {
        String name;
        String ext = "";
        String path = oldPath;

        // Only a lowercase ".enc" suffix is stripped; ".ENC" stays part of the name.
        if (path.endsWith(".enc")) {
            path = path.substring(0, path.lastIndexOf('.'));
        }
        name = path;

        // Only a dot in the file name separates an extension, and not one at its index 0, as in
        // ".profile".
        if (new File(path).getName().lastIndexOf('.') > 0) {
            // The check above found a dot inside the file name, so the last dot in the whole path
            // is that dot and not one in a directory name.
            name = path.substring(0, path.lastIndexOf('.'));
            ext = "." + path.substring(path.lastIndexOf('.') + 1, path.length());
        }

        // A relative input is resolved against the working directory.
        File resFile = new File(name + ".decrypted" + ext);
        return resFile.getAbsolutePath();
    }

    public static String getFileExt(DocumentType docType) {
        // A null docType throws NullPointerException on the switch; unlisted types give "", and
        // both ASiC variants share "asic".
        switch (docType) {
            case XadES:
                return "xades";
            case CAdES:
                return "cades";
            case PAdEs:
                return "pdf";
            case XML_DSig:
                return "xmlDSig";
            case ASiC_XadES:
            case ASiC_CAdES:
                return "asic";
            default:
                return "";
        }
    }

    public static String getVersion(Object obj) {
        // The first test needs an exact class match, so subclasses fall through; the second
        // matches by simple name only, and any other class throws.
        if (obj.getClass().equals(WebSocketServerInstance.class) | obj.getClass().equals(WebSocketObject.class))
            return CommonUtils.getVersion(obj, Dependency.SECAPP);
        else if (obj.getClass().getSimpleName().equals("PKIAppletWebSocket") || obj.getClass().getSimpleName().equals("WebSocketGUI"))
            return CommonUtils.getVersion(obj, Dependency.CERTSIGN);
        else
            throw new RuntimeException("getVersion: unknown obj class: " + obj.getClass().getSimpleName());
    }

    /**
     * Gets version of the dependency which relates to a given obj.
     *
     * @param obj         objects which class refers to the dependency.
     * @param dependency  dependency from which the version number should be resolved.
     *
     * @return            version number.
     */
    public static String getVersion(Object obj, @NonNull Dependency dependency) {
        // Delegates with omitPackage false, so the jar manifest is tried first.
        return getVersion(obj, dependency, false);
    }

    /**
     * Gets version of the dependency which relates to a given obj.
     *
     * @param obj         objects which class refers to the dependency.
     * @param dependency  dependency from which the version number should be resolved.
     * @param omitPackage omit trying to get version by package properties, but go directly to pom.
     *
     * @return            version number.
     */
    public static String getVersion(Object obj, @NonNull Dependency dependency, boolean omitPackage) {
        // Tries in order: the package's Implementation-Version from the manifest, the "version"
        // key of the dependency's Maven properties, and, only for SECAPP and CERTSIGN,
        // "app.version" from app.properties. It returns null when none yields a value.
        String version = null;
        if (!omitPackage) {
            Package pkg = obj.getClass().getPackage();
            version = pkg.getImplementationVersion();
        }
        if (version == null) {
            if (!omitPackage)
                log.debug("Could not load version of " + obj.getClass().getSimpleName() + " class from package " + obj.getClass().getPackage().getName() + ", retrying with Maven properties path...");
            // A missing resource gives a null stream; Properties.load then throws
            // NullPointerException, which the catch below treats as the signal to fall back.
            InputStream is = obj.getClass().getResourceAsStream(dependency.getMavenPropertiesPath());
            Properties prop = new Properties();
            try (InputStream mavenProperties = is) {
                prop.load(mavenProperties);
                // If the Maven file loads but has no "version" key, version stays null and the
                // app.properties fallback is not tried.
                version = prop.getProperty("version");
            } catch (NullPointerException | IOException e) {
                if (dependency == Dependency.SECAPP || dependency == Dependency.CERTSIGN) { //last chance to get version number - properties files
                    log.debug("Version input stream is null, retrying with app.properties...");
                    is = obj.getClass().getResourceAsStream("app.properties");
                    if (is == null)
                        is = obj.getClass().getResourceAsStream("../../../../../app.properties");
                    if (is != null) {
                        try (InputStream appProperties = is) {
                            prop.load(appProperties);
                            version = prop.getProperty("app.version");
                        } catch (IOException ex) {
                            log.error("error loading app.version from app.properties for class " + obj.getClass().getSimpleName(), ex);
                        }
                    } else
                        log.error("app.properties resource not found at " + obj.getClass().getResource("") + " or " + obj.getClass().getResource("../../../../../"));
                }
            }
        }
        return version;
    }

    public static Boolean checkOverwriteFile(Component parent, String filePath, ResourceBundle bundle) {
        File file = new File(filePath);
        if (file.exists()) {
            // String.replace puts the path in literally, so the "%s" marker is filled without
            // format parsing and a "%" in the path is kept as is.
            String tmp = bundle.getString("CommonUtils.checkOverwriteFile.message").replace("%s", filePath);
            int option = JOptionPane.showConfirmDialog(parent,
                    tmp,
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("CommonUtils.checkOverwriteFile.title")),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

            // Only an explicit Yes allows overwriting.
            // A missing file needs no confirmation.
            if (option == JOptionPane.NO_OPTION || option == JOptionPane.CLOSED_OPTION) {
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    public static int bitwiseOr(int left, int right) {
        // Combines int flag masks, e.g. 4 | 1 gives 5.
        return left | right;
    }

    /**
     * Files over 10,000,000 bytes need an explicit Yes; a missing file shows an error and returns
     * false; any other file returns true.
     */
    public static Boolean checkFileToVerifySize(Component parent, String filePath, ResourceBundle bundle){
        File file = new File(filePath);

        if (file.exists()){
            // The limit is in decimal bytes, about 9.5 MiB.
            if (FileUtils.sizeOf(file) > 10000000L)
            {
                return JOptionPane.showConfirmDialog(parent,
                        ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifyForm.fileSize.tooBig")),
                        "",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
            }
        }
        else
        {
            // A confirm dialog with DEFAULT_OPTION serves here as a plain error notice, and its
            // result is ignored.
            JOptionPane.showConfirmDialog(parent,
                    ComponentUtils.wrapTextToMainWindowWidth(bundle.getString("VerifyForm.fileSize.nonexistent")),
                    "",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);

            return false;
        }

        return true;
    }
}
