/*
 * Checks the device for signs of root access, driven by a hex payload whose first 256 characters
 * are an RSA signature over the rest. checkDevice verifies that signature with a public key
 * assembled from the static byte arrays, decrypts the remaining bytes into an XML document, and
 * then runs a fixed sequence of checks, most of which read their lists or key-value pairs from
 * that XML through the XPath helpers at the end. The first check that fires ends the run with
 * -4601. Checks that need a Context are skipped when it is null, as it is from the public entry
 * point. Each query reparses the XML, and nothing but the static key material is shared between
 * calls.
 */
package app.integrity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Environment;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PublicKeyFactory;

import com.cyvevex.digipass.sdk.utils.utilities.ByteUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RootDetector {
    /**
     * The four arrays starting here are written in this order to form the encoded public key that
     * verifySignature hands to PublicKeyFactory; their sizes add up to 162 bytes.
     */
    private static byte[] publicKeyHeader = new byte[40];
    private static byte[] modulusPartOne = new byte[40];
    private static byte[] modulusPartTwo = new byte[40];
    private static byte[] modulusPartThree = new byte[42];
    /**
     * decryptPayload unwraps encryptedKey with this key to get the content key; initVector is
     * passed to the decryption unchanged.
     */
    private static byte[] wrappingKey = new byte[32];
    private static byte[] encryptedKey = new byte[16];
    private static byte[] initVector = new byte[16];

    /**
     * With no Context, the reflection, package, permission, parent-process and installed-app
     * checks are all skipped, leaving only the file, stack, build-tag, path, command and
     * process-name checks.
     */
    public static DetectionResult checkDevice(String payload) {
        return checkDevice(payload, null);
    }

	/**
	 * Validation comes first: -4602 for null, -4603 for fewer than 256 characters, -4604 for
	 * anything but uppercase hex digits, and -4605 when the signature or decryption fails. Only
	 * then are the checks run, each returning at once when it fires.
	 */
	private static DetectionResult checkDevice(String payload, Context context) {

        try {
            if (payload == null)
                return new DetectionResult(-4602);
            // The first 256 hex characters hold the 128-byte signature, so a shorter payload
            // cannot contain it.
            if (payload.length() < 256)
                return new DetectionResult(-4603);
            // Lowercase hex is rejected, since the pattern admits only 0-9 and A-F.
            if (! payload.matches("[0-9A-F]+"))
                return new DetectionResult(-4604);
            if (! verifySignature(payload))
                return new DetectionResult(-4605);
            // Decryption runs only after the signature over the same bytes has verified.
            CryptoResult decryptionResult = decryptPayload(payload);
            if (decryptionResult.getReturnCode() != 0)
                return new DetectionResult(-4605);
            String decryptedXml = new String(decryptionResult.getData());
            // A number is read from the XML by XPath; below 15 the result is -4606. An empty or
            // non-numeric value makes parseInt throw NumberFormatException, which the final catch
            // turns into -4600.
            if (Integer.parseInt(queryXmlString(decryptedXml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3846D5C9793489E28B"))) < 15)
                return new DetectionResult(-4606);
            // Each check from here on returns -4601 as soon as it fires, so the checks after it
            // are not run.
            if (hasFlaggedStackFrame(decryptedXml))
                return new DetectionResult(-4601);
            if (hasFlaggedFile(decryptedXml))
                return new DetectionResult(-4601);
            if (hasFlaggedBuildTag(decryptedXml))
                return new DetectionResult(-4601);
            if (context != null && hasMatchingReflectedValue(decryptedXml, context))
                return new DetectionResult(-4601);
            if (context != null && hasReflectedValueContaining(decryptedXml, context))
                return new DetectionResult(-4601);
            if (context != null && hasFlaggedPackage(decryptedXml, context))
                return new DetectionResult(-4601);
            if (hasWritablePaths(decryptedXml))
                return new DetectionResult(-4601);
            if (runCommandChecks(decryptedXml))
                return new DetectionResult(-4601);
            if (context != null && hasDangerousPermissions(decryptedXml, context))
                return new DetectionResult(-4601);

            // The process list is read once and shared by the next two checks.
            ArrayList<Integer> pids = listProcessIds();
            if (hasSuspiciousProcessName(decryptedXml, pids))
                return new DetectionResult(-4601);
            // The parent-process check runs only below API level 18 (JELLY_BEAN_MR2).
            if (context != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && hasRootParentProcess(decryptedXml, context, pids))
                return new DetectionResult(-4601);
            if (context != null && hasMagiskArtifacts(context))
                return new DetectionResult(-4601);

            return new DetectionResult(0);

        } catch (XPathExpressionException xpee) {
            return new DetectionResult(-4605);
        } catch (ParserConfigurationException pce) {
            return new DetectionResult(-4605);
        } catch (SAXException se) {
            return new DetectionResult(-4605);
        } catch (IOException ioe) {
            return new DetectionResult(-4605);
        } catch (InterruptedException ie) {
            return new DetectionResult(ie, -4600);
        } catch (Exception e) {
            return new DetectionResult(e, -4600);
        }
    }

    /**
     * For each process id, reads a per-process file whose path is built from the pid and flags the
     * device when its lowercased text begins with any name from two XML lists. The second list is
     * read with the same XPath that hasFlaggedStackFrame and hasFlaggedPackage use for their
     * prefixes.
     */
    private static boolean hasSuspiciousProcessName(String rawXml, ArrayList<Integer> processIds) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> suspiciousProcessNames = queryXmlList(rawXml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB5F7046F4230BD3D6A6829A"));
        List<String> flaggedPrefixes = queryXmlList(rawXml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));

        for (Integer pid : processIds) {
            try {
                File file = new File(ByteUtils.decodeHidden("42A63A7A6752") + pid + ByteUtils.decodeHidden("42B5257168142249"));

                if (file.canRead() && file.isFile()) {
                    StringBuilder stringBuilder = new StringBuilder();

                    BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                    String firstLine;
                    // Lines are appended with no separator before the prefix test.
                    while ((firstLine = bufferedReader.readLine()) != null)
                        stringBuilder.append(firstLine);

                    bufferedReader.close();
                    firstLine = stringBuilder.toString().toLowerCase(Locale.US);

                    // An empty file gives an empty string and is not tested. Both sides are
                    // lowercased with Locale.US, so the match ignores case.
                    if (firstLine.length() != 0) {
                        for (String suspiciousProcessName : suspiciousProcessNames) {
                            if (firstLine.startsWith(suspiciousProcessName.toLowerCase(Locale.US)))
                                return true;
                        }

                        for (String prefix : flaggedPrefixes) {
                            if (firstLine.startsWith(prefix.toLowerCase(Locale.US)))
                                return true;
                        }
                    }
                }

            } catch (IOException ioe) {
                /* Skip over any failures to read process info */
            }
        }

        return false;
    }

    // True when a process running as uid 0 has an app process as its parent
    private static boolean hasRootParentProcess(String rawXml, Context context, ArrayList<Integer> processIds) throws IOException {
        // The pid, parent pid and uid are taken from the lines of the status file, each line
        // picked out by its prefix.
        PackageManager packageManager = context.getPackageManager();
        Set<Integer> appPids = new HashSet<>();
        Set<Integer> rootParentPids = new HashSet<>();
        List<ProcessStatus> processStatuses = new ArrayList<>();
        for (Integer pid : processIds) {
            File file = new File(ByteUtils.decodeHidden("42A63A7A6752") + pid + ByteUtils.decodeHidden("42A53C7470083F"));
            if (file.canRead() && file.isFile()) {
                ProcessStatus status = new ProcessStatus();
                String line;
                // A process that has ended since the listing is skipped. The reader is closed
                // however the reading ends.
                try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
                    while ((line = bufferedReader.readLine()) != null) {

                        // The value is the text after the last tab; with no tab, lastIndexOf
                        // returns -1 and the whole line is taken.
                        String value = line.substring(line.lastIndexOf('\t') + 1);
                        if (line.startsWith(ByteUtils.decodeHidden("3DBF2C2F0D"))) {
                            // A non-numeric value throws NumberFormatException, which is not
                            // caught here and reaches checkDevice's general catch as -4600.
                            status.pid = Integer.valueOf(value);
                        } else if (line.startsWith(ByteUtils.decodeHidden("3D8621713E74"))) {
                            status.parentPid = Integer.valueOf(value);
                        } else if (line.startsWith(ByteUtils.decodeHidden("38BF2C2F0D"))) {
                            // The uid line sets both flags. A uid of 0 marks the process as root.
                            // A uid that maps to a package name without ':' marks it as an app;
                            // getNameForUid returns null for a uid with no package.
                            status.isRootUser = value.equals("0");
                            String name = packageManager.getNameForUid(Integer.valueOf(value));
                            status.isAppProcess = name != null && !name.contains(":");
                        }
                    }
                } catch (IOException ioe) {
                    continue;
                }
                processStatuses.add(status);

                if (status.isRootUser) {
                    // A root process adds its parent pid, and a non-root app process adds its own
                    // pid, so one process never lands in both sets.
                    rootParentPids.add(status.parentPid);

                } else if (status.isAppProcess) {
                    appPids.add(status.pid);
                }
            }
        }

        // Any overlap means some uid-0 process has an app process as its parent; the iteration
        // order of the sets does not affect the result.
        for (Integer parentPid : rootParentPids) {
            if (appPids.contains(parentPid))
                return true;
        }
        return false;
    }

    /**
     * Flags a fixed-name directory on external storage, or any installed app whose non-localized
     * label contains a fixed string. MATCH_UNINSTALLED_PACKAGES also lists apps that were removed
     * but kept their data. Apps whose label comes from a resource have a null nonLocalizedLabel
     * and are never matched.
     */
    private static boolean hasMagiskArtifacts(Context context)  {
        File magiskDir = new File(Environment.getExternalStorageDirectory(), "MagiskManager");
        if (magiskDir.exists())
            return true;
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
        for (ApplicationInfo pkg : packages) {
            if (pkg.nonLocalizedLabel != null && pkg.nonLocalizedLabel.toString().contains("Magisk")) {
                return true;
            }
        }
return false;
    }

    /**
     * Lists the directory and keeps entries whose whole name is digits, each taken as a process
     * id. An unreadable directory gives an empty list.
     */
    private static ArrayList<Integer> listProcessIds() {
        ArrayList<Integer> pids = new ArrayList<>();
        File procDir = new File(ByteUtils.decodeHidden("42A63A7A67"));

        if (procDir.canRead() && procDir.isDirectory()) {
            File[] filesInDir = procDir.listFiles();
            for (File fileInDir : filesInDir) {
                String fileName = fileInDir.getName();
                if (fileName.matches("^[0-9]*")) {
                    pids.add(Integer.valueOf(fileName));
                }
            }
        }

        return pids;
    }

    /**
     * Holds the fields read from one status file; pid and parentPid stay null when their lines are
     * missing.
     */
    static class ProcessStatus {
        Integer pid;
        Integer parentPid;
        boolean isRootUser;
        boolean isAppProcess;
    }

    /**
     * The first 256 hex characters become the 128-byte signature and the rest the signed data; for
     * example, a 512-character payload splits into 128 bytes of signature and 128 bytes of data.
     * The key is checked as RSA with SHA-256 in PKCS#1 v1.5 form, as RSADigestSigner does.
     */
    private static boolean verifySignature(String payload) throws IOException {
        byte[] signedData = ByteUtils.fromHexString(payload.substring(256));
        byte[] rawSignature = ByteUtils.fromHexString(payload.substring(0, 256));

        ByteArrayOutputStream keyBytes = new ByteArrayOutputStream();
        keyBytes.write(publicKeyHeader);
        keyBytes.write(modulusPartOne);
        keyBytes.write(modulusPartTwo);
        keyBytes.write(modulusPartThree);

        AsymmetricKeyParameter pubKey = PublicKeyFactory.createKey(keyBytes.toByteArray());
        RSADigestSigner signer = new RSADigestSigner(new SHA256Digest());
        // Passing false puts the signer in verify mode.
        signer.init(false, pubKey);
        signer.update(signedData, 0, signedData.length);
        return signer.verifySignature(rawSignature);
    }

    /**
     * If unwrapping fails, its result, with its non-zero return code, is passed back unchanged.
     * Otherwise the bytes after the signature are decrypted with the unwrapped key and initVector.
     */
    private static CryptoResult decryptPayload(String payload) {
        CryptoResult unwrappedKey = ByteUtils.unwrapKey(encryptedKey, wrappingKey);
        if (unwrappedKey.getReturnCode() != 0)
            return unwrappedKey;

        byte[] encryptedPayload = ByteUtils.fromHexString(payload.substring(256));
        return ByteUtils.decrypt((byte)3, (byte)3, unwrappedKey.getData(), initVector, encryptedPayload);
    }

    /**
     * Flags the run if any class on the current thread's stack has a name starting with a listed
     * prefix.
     */
    private static boolean hasFlaggedStackFrame(String xml)
            throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {

        List<String> flaggedPrefixes = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            for (String prefix : flaggedPrefixes) {
                if (element.getClassName().startsWith(prefix))
                    return true;
            }
        }
        return false;
    }

    /**
     * The directory is found by cutting the file name's length plus one from the end of the path.
     * For example, /a/b/tool gives the name tool and the directory /a/b.
     */
    private static boolean hasFlaggedFile(String xml) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> flaggedFiles = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC3D0F859661AF7270C94"));
        for (String filePath : flaggedFiles) {
            // Split into directory and file name; a '*' in the file name is dropped
            String[] pathParts = filePath.split("\\/");
            String fileName = pathParts[pathParts.length - 1].replace("*", "");
            File baseDir = new File(filePath.substring(0, filePath.length() - (fileName.length() + 1)));
            File f = new File(baseDir, fileName);
            if (f.exists()) {
                return true;
            } else if (fileName.endsWith(ByteUtils.decodeHidden("43B7387E"))) {
                // Also try numbered variants "-1" to "-10" before the suffix
                for (int j = 1; j <= 10; j++) {
                    // replace swaps every occurrence of the suffix in the name, not only the
                    // trailing one.
                    String numberedName = fileName.replace(ByteUtils.decodeHidden("43B7387E"), "-" + j + ByteUtils.decodeHidden("43B7387E"));
                    if (new File(baseDir, numberedName).exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Build.TAGS must equal a listed entry exactly; the tag string is not split on commas.
     */
    private static boolean hasFlaggedBuildTag(String xml) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> buildTags = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAD5CBFB4C7047F32F1D8F97A98E9284"));
        return buildTags.contains(Build.TAGS);
    }

    /**
     * Flags the device if a path from the first list exists and this process can write to it, or a
     * path from the second list exists and can be read. The whole writable list is checked first.
     */
    private static boolean hasWritablePaths(String xml) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> badWritablePaths = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE8988D888BA92CF56CC3F7973219"));
        for (String pathStr : badWritablePaths) {
            File pathFile = new File(pathStr);
            boolean exists = pathFile.exists();
            boolean writable = pathFile.canWrite();
            if (exists && writable) {
                return true;
            }
        }
        List<String> badReadablePaths = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC1D0E6597641E8341199CBE89D9A809BA92CF56CC3F7973219"));
        for (String pathStr : badReadablePaths) {
            File pathFile = new File(pathStr);
            if (pathFile.exists() && pathFile.canRead()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs each command in the map and flags the device when its exit code, as a decimal string,
     * equals the mapped value; for example, a pair mapped to 0 fires when that command succeeds.
     * waitFor blocks until the command ends, and its InterruptedException reaches checkDevice as
     * -4600.
     */
    private static boolean runCommandChecks(String xml) throws IOException, InterruptedException, ParserConfigurationException, XPathExpressionException, SAXException {
        Map<String, String> suspiciousCommands = xmlToMap(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC6D6F951745BE335579FD7AA829E8F9B"));

        for (String command : suspiciousCommands.keySet()) {
            try {
                Process process = Runtime.getRuntime().exec(command);
                process.waitFor();
                String result = Integer.toString(process.exitValue());
                process.destroy();
                if (suspiciousCommands.get(command).equals(result))
                    return true;

            } catch (IOException e) {
                // A command that cannot be started (its binary is absent) is skipped, as is a
                // non-matching exit code: the next command is run.
                continue;
            }
        }
        return false;
    }

    /**
     * Checks the permissions each installed app declares (PackageInfo.permissions, not the
     * requested ones) against the list. An app that declares none has a null array, and the
     * exception from iterating it is swallowed like any other, so the next app is tried.
     */
    private static boolean hasDangerousPermissions(String xml, Context context) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> dangerousPermissions = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAD5DCE6517C46F42F1792CBE8819E8C9A"));
        PackageManager packageManager = context.getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            try {
                for (PermissionInfo permissionInfo : packageManager.getPackageInfo(info.packageName, PackageManager.GET_PERMISSIONS).permissions) {
                    if (dangerousPermissions.contains(permissionInfo.name)) {
                        return true;
                    }
                }
            } catch (Exception ignored) {}
        }
        return false;
    }

    /**
     * Loads a class by a fixed name through the context's class loader and finds a method on it
     * that takes one String. Each map key is passed to that method, and the device is flagged when
     * the result equals the mapped value. If either lookup fails, nothing can match and false is
     * returned.
     */
    private static boolean hasMatchingReflectedValue(String xml, Context context) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Class<?> lookupClass = null;
        Method lookupMethod = null;
        try {
            lookupClass = context.getClassLoader().loadClass(ByteUtils.decodeHidden("0CB82C676B1428029D508B8305E26363CEFC792890E897D1D0F14F"));
            lookupMethod = lookupClass.getMethod(ByteUtils.decodeHidden("0AB33C"), String.class);
        } catch (Exception ignored) {}

        // The map is read even when the lookup failed, so XML errors still propagate.
        Map<String, String> expectedValues = xmlToMap(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAD6C0E7487058D734178CDDB59B96848CE73EEB669CE2843208"));
        for (String key : expectedValues.keySet()) {
            if (lookupClass != null && lookupMethod != null) {
                try {
                    String result = (String)lookupMethod.invoke(lookupClass, key);
                    if (expectedValues.get(key).equals(result)) {
                        return true;
                    }
                } catch (Exception ignored) {}
            }
        }
        return false;
    }

    /**
     * Uses the same lookup as hasMatchingReflectedValue, but fires when the returned string
     * contains the mapped value instead of equalling it. With an empty mapped value, any non-null
     * result matches.
     */
    private static boolean hasReflectedValueContaining(String xml, Context context) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Class<?> lookupClass = null;
        Method lookupMethod = null;
        try {
            lookupClass = context.getClassLoader().loadClass(ByteUtils.decodeHidden("0CB82C676B1428029D508B8305E26363CEFC792890E897D1D0F14F"));
            lookupMethod = lookupClass.getMethod(ByteUtils.decodeHidden("0AB33C"), String.class);
        } catch (Exception ignored) {}

        Map<String, String> expectedValues = xmlToMap(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAD6C0E7487058D734178CDDB59B96848C8B21F77D8DEE98355E7BEBD0467441FB09"));
        for (String key : expectedValues.keySet()) {
            if (lookupClass != null && lookupMethod != null) {
                try {
                    String result = (String)lookupMethod.invoke(lookupClass, key);
                    // A null result throws here and is ignored along with the other invoke
                    // failures.
                    if (result.contains(expectedValues.get(key))) {
                        return true;
                    }
                } catch (Exception ignored) {}
            }
        }
        return false;
    }

    /**
     * Flags any installed package whose name begins with a listed prefix. Passing 0 asks only for
     * basic application info.
     */
    private static boolean hasFlaggedPackage(String xml, Context context) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> flaggedPrefixes = queryXmlList(xml, ByteUtils.decodeHidden("4284277A703929589740D1B913FF3847CDC8792889E9CAC4C9E4507C56E6321193D6B4C0918092AD"));
        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
        for (ApplicationInfo info : applicationInfos) {
            for (String prefix : flaggedPrefixes) {
                if (info.packageName.startsWith(prefix))
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds a DOM with a default DocumentBuilderFactory. Every query helper calls this, so the
     * XML is parsed again for each query.
     */
    private static Document parseXml(String rawXml) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        // Parse out the provided string into an XML document
        return documentBuilder.parse(new InputSource(new StringReader(rawXml)));
    }

    private static String queryXmlString(String xml, String path) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Document document = parseXml(xml);

        XPath xPath =  XPathFactory.newInstance().newXPath();

        // The string value of an XPath with no match is empty.
        return (String) xPath.compile(path).evaluate(document, XPathConstants.STRING);
    }
    private static NodeList queryXmlNodes(String xml, String path) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        Document document = parseXml(xml);

        XPath xPath =  XPathFactory.newInstance().newXPath();

        return (NodeList) xPath.compile(path).evaluate(document, XPathConstants.NODESET);
    }

    /**
     * Collects the text of every matched node; no match gives an empty list, and the check using
     * it then finds nothing.
     */
    private static List<String> queryXmlList(String xml, String path) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        List<String> list = new ArrayList<>();

        NodeList nodes = queryXmlNodes(xml,path);

        for (int i = 0; i < nodes.getLength(); i++) {
            list.add(nodes.item(i).getTextContent());
        }
        return list;
    }

    // Maps the first child element's text of each node to the text of its last child element
    private static Map<String, String> xmlToMap(String xml, String path) throws IOException, ParserConfigurationException, XPathExpressionException, SAXException {
        NodeList nodes = queryXmlNodes(xml,path);
        Map<String, String> nodeMap = new HashMap<>();

        String key;
        String value;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            NodeList childNodes = node.getChildNodes();
            // Key and value start empty for each node. With a single child element the value stays
            // empty, with none both stay empty, and a repeated key overwrites the earlier pair.
            key = "";
            value = "";
            boolean firstElement = true;
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node childNode = childNodes.item(j);
                // Only element children count, so whitespace text between them is skipped, and
                // each later element replaces the value set by the one before it.
                if (childNode instanceof  Element) {
                    Element elem = (Element) childNode;
                    if (firstElement) {
                        key = elem.getTextContent().trim();
                        firstElement = false;
                    } else {
                        value = elem.getTextContent().trim();
                    }
                }
            }
            nodeMap.put(key, value);
        }
        return nodeMap;
    }
}
