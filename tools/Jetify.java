// Run by Maven (maven-antrun-plugin, phase initialize) after the AAR lists are written: rewrites the
// AARs built on the old Android support library (the ones named in the arguments) to AndroidX, as
// Gradle's android.enableJetifier does, into BUILDDIR/jetified/, and points the AAR lists at the
// rewritten copies, so no com.android.support library is needed.
//   java -cp <jetifier-processor and its dependencies> tools/Jetify.java BUILDDIR group/path/artifact...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        File build = new File(args[0]);
        File out = new File(build, "jetified");
        out.mkdirs();
        Set<FileMapping> mappings = new LinkedHashSet<>();
        for (String list : new String[]{"aar-main.txt", "aar-test.txt"}) {
            Path path = new File(build, list).toPath();
            String[] aars = new String(Files.readAllBytes(path)).trim().split(":");
            for (int i = 0; i < aars.length; i++) {
                File aar = new File(aars[i]);
                for (int a = 1; a < args.length; a++) {
                    if (aar.getPath().replace(File.separatorChar, '/').contains("/" + args[a] + "/")) {
                        File target = new File(out, aar.getName());
                        if (!target.exists()) mappings.add(new FileMapping(aar, target));
                        aars[i] = target.getPath();
                    }
                }
            }
            Files.write(path, String.join(":", aars).getBytes());
        }
        if (!mappings.isEmpty()) {
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, false, false, false, null);
            processor.transform2(mappings, true, false);
        }
    }
}
