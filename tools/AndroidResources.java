/*
 * Turns a set of AAR libraries plus the app's own sources into the inputs a JVM test run needs:
 * one resource package, R classes and a merged manifest. main drives the whole run in order. It
 * extracts the archives, rewrites their XML so the older aapt accepts it, and folds library
 * activities into a DOM of the app manifest. It then runs aapt once over every collected res
 * directory and sorts the R files it writes into generated or checked. Each helper works on paths
 * under the build directory, which main clears first so nothing stale from an earlier run
 * survives.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Resource step of the Maven build (run by maven-antrun-plugin in generate-sources, as a
 * single-file Java program, so it needs nothing but the JDK and Debian's aapt):
 *  1. unzip every AAR copied to target/aar/{main,test}-files into target/aar/{main,test}/NAME/
 *  2. copy each AAR's res/ (filtering attributes unknown to the API-29 framework-res.apk)
 *  3. write a merged manifest (app manifest + <activity> entries of the AAR manifests)
 *  4. aapt package -> target/android/resources.ap_, R.java for every library package
 *     (--extra-packages) and for the extra app packages listed in src/main/r-packages.txt;
 *     the R.java of a package that has a committed src/main/java/.../R.java (the app's and
 *     androidx.recyclerview's) is NOT used: the committed one is checked against it instead
 *     (ids are pinned by res/values/public.xml)
 *  5. write com/android/tools/test_config.properties for Robolectric
 * usage: java AndroidResources.java BASEDIR BUILDDIR FRAMEWORK_RES_APK
 */
public class AndroidResources {
  /**
   * Namespace URI used by getAttributeNS and setAttributeNS when reading and writing android:name
   * on manifest elements.
   */
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  // framework attributes newer than Debian's framework-res.apk (API 29)
  static final String[] NEWER_FRAMEWORK_ATTRS = {"lStar"};

  /**
   * Arguments are positional and all three are required; a missing one fails with
   * ArrayIndexOutOfBoundsException before any file is touched.
   */
  public static void main(String[] args) throws Exception {
    Path base = Paths.get(args[0]).toAbsolutePath(), build = Paths.get(args[1]).toAbsolutePath();
    String frameworkRes = args[2];
    Path aarDir = build.resolve("aar"), work = build.resolve("android");
    List<Path> libs = new ArrayList<>();
    // Main libraries are collected before test ones, and each scope is in sorted file-name order,
    // so later copies into the shared assets directory overwrite earlier ones of the same name.
    for (String scope : new String[] {"main", "test"}) libs.addAll(unzipAars(aarDir.resolve(scope + "-files"), aarDir.resolve(scope)));

    Path appManifest = base.resolve("src/main/AndroidManifest.xml");
    Document manifest = parse(appManifest);
    String appPackage = manifest.getDocumentElement().getAttribute("package");

    // Outputs are wiped so resources, assets or R files of an AAR removed since the last run do
    // not linger; assets is recreated because it is always passed to aapt with -A.
    deleteTree(work.resolve("res"));
    deleteTree(work.resolve("assets"));
    deleteTree(work.resolve("r"));
    Files.createDirectories(work.resolve("assets"));
    List<String> resArgs = new ArrayList<>(List.of("-S", base.resolve("src/main/res").toString()));
    Set<String> packages = new TreeSet<>();
    copyTree(base.resolve("src/main/assets"), work.resolve("assets"));
    for (Path lib : libs) {
      Path libManifest = lib.resolve("AndroidManifest.xml");
      if (!Files.exists(libManifest)) continue;
      Document lm = parse(libManifest);
      String pkg = lm.getDocumentElement().getAttribute("package");
      // A TreeSet keeps the --extra-packages list sorted and free of duplicates; the app's own
      // package is left out because aapt writes its R from the manifest package.
      if (!pkg.isEmpty() && !pkg.equals(appPackage)) packages.add(pkg);
      mergeActivities(manifest, lm, appPackage);
      Path res = lib.resolve("res");
      // An absent or empty res directory adds no -S argument.
      if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
        // Each library gets its own copy, named after its unzipped directory, so filtering never
        // edits the extracted AAR.
        Path out = work.resolve("res").resolve(lib.getFileName());
        copyTree(res, out);
        filterForAapt1(out);
        resArgs.add("-S");
        resArgs.add(out.toString());
      }
      copyTree(lib.resolve("assets"), work.resolve("assets"));
    }
    Path rPackagesFile = base.resolve("src/main/r-packages.txt");
    if (Files.exists(rPackagesFile))
      for (String l : Files.readAllLines(rPackagesFile)) if (!l.isBlank() && !l.startsWith("#")) packages.add(l.trim());

    Path mergedManifest = work.resolve("AndroidManifest.xml");
    write(manifest, mergedManifest);

    Path apk = work.resolve("resources.ap_"), rOut = work.resolve("r");
    Files.createDirectories(rOut);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
        "-M", mergedManifest.toString(), "-I", frameworkRes, "-A", work.resolve("assets").toString(),
        "-F", apk.toString(), "-m", "-J", rOut.toString(),
        "--extra-packages", String.join(":", packages)));
    cmd.addAll(resArgs);
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    // resArgs holds "-S dir" pairs, so half its size is the directory count; the app's res plus
    // three libraries gives 8 entries and reports 4.
    System.out.println("[android-resources] aapt package: " + libs.size() + " AARs, " + (resArgs.size() / 2) + " res dirs, "
        + packages.size() + " extra R packages (full command in " + work.resolve("aapt-command.txt") + ")");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // All output is read before waitFor so a full pipe cannot stall aapt; stderr is merged in, so
    // an "ERROR" line counts as failure even with exit code 0.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0 || out.contains("ERROR")) {
      System.out.println(out);
      throw new IllegalStateException("aapt failed with exit code " + rc);
    }

    // R classes: all library/extra packages, except those whose R.java is committed.
    Path genR = build.resolve("generated-sources/r"), src = base.resolve("src/main/java");
    deleteTree(genR);
    try (Stream<Path> s = Files.walk(rOut)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        // The path under rOut is mirrored under src/main/java, so r/com/example/R.java is looked
        // up as src/main/java/com/example/R.java.
        Path committed = src.resolve(rOut.relativize(f).toString());
        if (Files.exists(committed)) {
          checkCommittedR(committed, f);
          continue;
        }
        Path dst = genR.resolve(rOut.relativize(f));
        Files.createDirectories(dst.getParent());
        Files.copy(f, dst);
      }
    }

    // Written under test-config so that directory can be put on the test classpath as a root
    // holding com/android/tools/.
    Path cfg = work.resolve("test-config/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + mergedManifest + "\n"
        + "android_merged_assets=" + work.resolve("assets") + "\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_custom_package=" + appPackage + "\n");
  }

  /**
   * Returns one directory per AAR, including ones skipped as up to date, so callers always see the
   * full library list.
   */
  static List<Path> unzipAars(Path from, Path to) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.isDirectory(from)) return out;
    List<Path> aars;
    try (Stream<Path> s = Files.list(from)) { aars = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = to.resolve(name), stamp = dir.resolve(".unzipped");
      out.add(dir);
      // A stamp at least as new as the archive means the extraction is current; touching or
      // replacing the AAR forces a fresh unzip.
      if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) continue;
      deleteTree(dir);
      try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          // Normalizing before the startsWith check drops entries whose names climb out of the
          // target directory, such as "../x".
          Path f = dir.resolve(e.getName()).normalize();
          if (!f.startsWith(dir) || e.isDirectory() || e.getName().equals("lint.jar")) continue;
          Files.createDirectories(f.getParent());
          Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
      }
      // Created again because an archive whose entries were all skipped leaves no directory for
      // the stamp.
      Files.createDirectories(dir);
      Files.writeString(stamp, "");
    }
    return out;
  }

  /** Replace framework attributes that API-29 aapt cannot resolve. In declare-styleable
   * "android:lStar" becomes a local attr "android_lStar", so R.styleable.X_android_lStar
   * (referenced by androidx.core bytecode) still exists; as an XML attribute it is dropped. */
  static void filterForAapt1(Path res) throws IOException {
    List<Path> xmls;
    try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    for (Path f : xmls) {
      // o keeps the original text so the file is rewritten only when a replacement changed it.
      String t = Files.readString(f), o = t;
      // aapt2-only syntax that aapt1 rejects
      t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      // a framework attr referenced with a format counts as a redefinition in aapt1
      t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
      // Same rewrite with the attributes in the other order, so <attr name="android:textColor"
      // format="color"/> also becomes <attr name="android:textColor"/>.
      t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
      for (String a : NEWER_FRAMEWORK_ATTRS) {
        // Skips three regex passes on files that never mention the attribute.
        if (!t.contains("android:" + a)) continue;
        t = t.replaceAll("<attr\\s+name=\"android:" + a + "\"\\s*/>", "<attr name=\"android_" + a + "\" format=\"float\"/>");
        // A style item setting the attribute is removed along with its value.
        t = t.replaceAll("<item\\s+name=\"android:" + a + "\">[^<]*</item>", "");
        t = t.replaceAll("\\s+android:" + a + "=\"[^\"]*\"", "");
      }
      if (!t.equals(o)) Files.writeString(f, t);
    }
  }

  /**
   * Library activities are added once each, keyed by fully qualified name; app activities are
   * recorded by the name as written.
   */
  static void mergeActivities(Document app, Document lib, String appPackage) {
    Element appApplication = (Element) app.getElementsByTagName("application").item(0);
    Set<String> present = new HashSet<>();
    NodeList existing = appApplication.getElementsByTagName("activity");
    for (int i = 0; i < existing.getLength(); i++) present.add(((Element) existing.item(i)).getAttributeNS(ANDROID_NS, "name"));
    NodeList acts = lib.getElementsByTagName("activity");
    for (int i = 0; i < acts.getLength(); i++) {
      Element a = (Element) acts.item(i);
      String name = a.getAttributeNS(ANDROID_NS, "name");
      // A relative name like ".Foo" in package com.lib becomes com.lib.Foo, and the copy is given
      // that full name so it still resolves inside the app manifest.
      if (name.startsWith(".")) name = lib.getDocumentElement().getAttribute("package") + name;
      if (present.contains(name)) continue;
      Element copy = (Element) app.importNode(a, true);
      copy.setAttributeNS(ANDROID_NS, "android:name", name);
      appApplication.appendChild(copy);
      present.add(name);
    }
  }

  /** The committed R.java must agree with what aapt assigned (public.xml pins the ids). A field
   * whose resource the app does not ship is only counted: nothing may use it. */
  static void checkCommittedR(Path committed, Path generated) throws IOException {
    Map<String, String> gen = rFields(Files.readString(generated)), mine = rFields(Files.readString(committed));
    List<String> bad = new ArrayList<>();
    int unshipped = 0;
    // Only fields of the committed file are checked; extra fields aapt generated are ignored.
    for (Map.Entry<String, String> e : mine.entrySet()) {
      String g = gen.get(e.getKey());
      if (g == null) unshipped++;
      else if (Long.decode(g).longValue() != Long.decode(e.getValue()).longValue())
        bad.add(e.getKey() + " = " + e.getValue() + " but aapt assigned " + g + " (add it to res/values/public.xml)");
    }
    if (!bad.isEmpty()) throw new IllegalStateException("committed R.java disagrees with aapt:\n  " + String.join("\n  ", bad));
    System.out.println("[android-resources] " + committed.getFileName() + " in " + committed.getParent() + ": "
        + (mine.size() - unshipped) + " ids match aapt, " + unshipped + " name resources not shipped");
  }

  /**
   * Maps "inner.field" to its literal for each int field, e.g. "public static final int
   * foo=0x7f010000;" inside class string gives string.foo -> 0x7f010000.
   */
  static Map<String, String> rFields(String src) {
    Map<String, String> m = new TreeMap<>();
    String cls = null;
    for (String line : src.split("\n")) {
      Matcher c = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(line);
      // The outer class R is skipped, so fields are keyed by the last inner class opened.
      if (c.find() && !c.group(1).equals("R")) cls = c.group(1);
      // int[] styleable arrays do not match because "int" must be followed by whitespace.
      Matcher f = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;").matcher(line);
      if (f.find() && cls != null) m.put(cls + "." + f.group(1), f.group(2));
    }
    return m;
  }

  static Document parse(Path p) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is required for the getAttributeNS lookups on android:name.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(p.toFile());
  }

  static void write(Document d, Path p) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    Files.createDirectories(p.getParent());
    t.transform(new DOMSource(d), new StreamResult(p.toFile()));
  }

  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.collect(Collectors.toList())) {
        // Files.walk lists a directory before its contents, so each parent exists by the time its
        // files are copied.
        Path d = to.resolve(from.relativize(f).toString());
        if (Files.isDirectory(f)) Files.createDirectories(d);
        else Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse path order puts every descendant before its parent, so each directory is already
      // empty when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}
