// Build step, run by Maven (exec-maven-plugin) before compiling: Maven resolves .aar packages but
// never puts them on the classpath. This unpacks each aar copied to target/aar-files (its classes
// into target/classes, its res/ beside), runs aapt over the app's and the aars' resources to write
// R.java and the resource apk, and tells Robolectric where the manifest and that apk are.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarResources {

	/**
	 * aapt links the app's resources against this framework apk. The path is fixed, so it must
	 * exist on the build machine.
	 */
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public static void main(String[] args) throws Exception {
		Path base = Paths.get(args[0]).toAbsolutePath();
		Path target = base.resolve("target");
		Path classes = Files.createDirectories(target.resolve("classes"));
		Path manifest = base.resolve("src/main/AndroidManifest.xml");
		Path apk = target.resolve("resources.ap_");
		Path rDir = Files.createDirectories(target.resolve("generated-sources/r"));

		// -f replaces an old apk, -m puts R.java in package folders under -J, and
		// --auto-add-overlay lets later -S folders add resources the app's own res does not have.
		List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
				"-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(),
				"-S", base.resolve("src/main/res").toString()));
		List<String> packages = new ArrayList<>();
		// target/aar-files must exist, because listFiles gives null for a missing folder.
		File[] aars = target.resolve("aar-files").toFile().listFiles((d, n) -> n.endsWith(".aar"));
		// A sorted order keeps the build repeatable: a later aar overwrites a class of the same
		// name, and its -S folder comes later.
		Arrays.sort(aars);
		for (File aar : aars) {
			Path out = target.resolve("aar").resolve(aar.getName().replace(".aar", ""));
			unzip(new FileInputStream(aar), out);
			for (File jar : jars(out)) {
				unzip(new FileInputStream(jar), classes);
			}
			if (Files.isDirectory(out.resolve("res"))) {
				aapt.addAll(List.of("-S", out.resolve("res").toString()));
			}
			// Takes the first package="..." in the aar's manifest. An aar without one adds no
			// extra R class.
			Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
			if (m.find()) {
				packages.add(m.group(1));
			}
		}
		// Gives each aar package its own R class, so code inside an aar that uses its R finds it.
		aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
		// aapt's output goes to the build log. A failure ends the build with aapt's exit code,
		// before the config is written.
		int rc = new ProcessBuilder(aapt).inheritIO().start().waitFor();
		if (rc != 0) {
			System.exit(rc);
		}

		// Robolectric reads com/android/tools/test_config.properties from the test classpath.
		Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools"));
		Files.writeString(config.resolve("test_config.properties"),
				"android_merged_manifest=" + manifest + "\n"
				+ "android_resource_apk=" + apk + "\n"
				+ "android_custom_package=com.dortatec.FTWT4A\n");
	}

	static List<File> jars(Path aar) {
		List<File> jars = new ArrayList<>(List.of(aar.resolve("classes.jar").toFile()));
		File[] libs = aar.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
		if (libs != null) {
			jars.addAll(Arrays.asList(libs));
		}
		jars.removeIf(f -> !f.exists());
		return jars;
	}

	static void unzip(InputStream in, Path dir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
				String name = e.getName();
				// Folders come from each file's parent, so directory entries are skipped. META-INF
				// and module-info.class from several jars would collide in one classes folder.
				if (e.isDirectory() || name.startsWith("META-INF") || name.endsWith("module-info.class")) {
					continue;
				}
				Path file = dir.resolve(name);
				Files.createDirectories(file.getParent());
				// An existing file is overwritten, so the last jar unpacked wins.
				Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
