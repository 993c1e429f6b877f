/*
 * Builds a java command line that repeats the current JVM's agent and -D options, puts extra class
 * path entries before the running class path, starts the given main class in a child process and
 * returns its exit code with its merged output. The short overload launches the game client's main
 * class with no added options, and tests go through it to run a real start in a fresh JVM.
 */
package solletro.client;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in client's main in its own JVM with the loader agent, as the README's start command does. */
public final class ClientProcess {
    /**
     * The exit code, and the child's stdout and stderr together, decoded as UTF-8.
     */
    public record Result(int exitCode, String output) {}

    private ClientProcess() {}

    public static Result run(List<Path> extraClassPath, String... args) throws IOException, InterruptedException {
        return run(extraClassPath, List.of(), "net.minecraft.client.main.Main", args);
    }

    /** Runs the given main class, with the given -D options beside the parent's. */
    public static Result run(List<Path> extraClassPath, List<String> options, String mainClass, String... args)
            throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // Reuses the executable that runs the tests, and falls back to "java" on the PATH when the
        // process info does not report it.
        command.add(ProcessHandle.current().info().command().orElse("java"));
        for (String argument : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            // Only agent and system-property arguments are copied, so the child gets the loader
            // agent and the same properties while other JVM flags stay out.
            if (argument.startsWith("-javaagent:") || argument.startsWith("-D")) command.add(argument);
        }
        // These come after the inherited arguments, so a -D given here appears later on the
        // command line than the parent's one of the same name.
        command.addAll(options);
        StringBuilder classPath = new StringBuilder();
        // Each entry is followed by the separator: entries a and b on Linux give "a:b:" before the
        // parent's path, so they are searched first; an empty list prepends nothing.
        for (Path path : extraClassPath) classPath.append(path).append(java.io.File.pathSeparator);
        command.add("-cp");
        command.add(classPath + System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(List.of(args));
        // Merging stderr into stdout lets a single read collect the whole log.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return new Result(process.exitValue(), new String(output, StandardCharsets.UTF_8));
    }
}
