// Stand-in for the diagnostic tool's boot jar that the toolkit ships under /exec and starts in a terminal (DiagnoseAction):
// packed into that jar by the build (and the jar, as arthas-pack/arthas-boot.jar, into the hot reload's
// exec/arthas-pack.tar.gz); it lists the Java processes it could attach to and attaches to none.
package diagnose.stub;

public final class BootStub {
    private BootStub() {
    }

    public static void main(String[] args) {
        System.out.println("Java processes:");
        ProcessHandle.allProcesses()
                .filter(p -> p.info().command().map(c -> c.endsWith("java") || c.endsWith("java.exe")).orElse(false))
                .forEach(p -> System.out.println("  " + p.pid() + " " + p.info().commandLine().orElse("")));
        System.out.println("The stand-in diagnostic tool attaches to no process.");
    }
}
