/*
 * Runs each checker program by name through ExecProgram.execute with one shared Context, then
 * checks the returned code and the report text left in the temporary folder. JUnit builds a new
 * test instance per test method, so each test starts with a fresh folder, a fresh Context with no
 * open transaction and committed false. Helpers write the id file, name the output directory and
 * build the expected report: a header line with the tool name, the mode and three flags, then one
 * id a line. Reports are appended, so several runs of one tool stack their headers in a single
 * file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import matrix.db.Context;

/**
 * Runs each program through its constructor and mxMain as the host runner does, on the stand-in
 * tools, and reads the report the tool leaves in the output directory.
 */
public class ConfigCheckerProgramsTest {
    /** The programs that read ids from a file and accept Simulation, all but ReservedStatusChecker. */
    private static final String[] FILE_PROGRAMS = { "ConfigCheckerInstances", "ConfigEffectivityAnalysisChecker",
            "ConfigEffectivityChecker", "ChangeActionImpactsChecker", "ConfigurationResetter",
            "ConfigurationRevisionChecker", "ComputeInstancesCompiledForm",
            "ComputeInstancesCompiledFormFromInstances", "ModelChecker" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by the commit override below and read only by assertRepairs, so it proves that a
     * commit happened at least once during the test.
     */
    private boolean committed;

    private final Context context = new Context() {
        @Override
        public void commit() {
            committed = true;
            // Calling super keeps the transaction state updating, so isTransactionActive turns
            // false after a commit.
            super.commit();
        }
    };

    /**
     * Gives back the program's mxMain result; these tests read 0 as success and -1 as a refused or
     * failed run.
     */
    private int run(String program, String... args) throws Exception {
        return ExecProgram.execute(context, program, args);
    }

    private String file(String name, String text) throws Exception {
        // Files.writeString returns the path it wrote to, so the helper yields that path as the
        // argument a program reads its ids from.
        return Files.writeString(new File(folder.getRoot(), name).toPath(), text).toString();
    }

    private String ids() throws Exception {
        // The blank middle line is never reported: the expected reports list only id1 and id2.
        return file("ids.txt", "id1\n\nid2\n");
    }

    private String out() {
        // Reports go into the folder root beside the input files, which is why tests count the
        // root's entries to show that no report was written.
        return folder.getRoot().getPath();
    }

    private String report(String tool) throws Exception {
        // The report file takes the tool's name, which can differ from the program's, e.g.
        // ModelChecker writes ConfigCheckerModel.txt.
        return Files.readString(new File(folder.getRoot(), tool + ".txt").toPath());
    }

    private static String expected(String tool, String mode, boolean withInstances, String... ids) {
        // For example, expected("T", "REPAIR", true, "a") gives "T CFG_REPAIR_MODE
        // withInstances=true singleLevel=false onlyCorruptions=false\na\n"; tests that need the
        // other two flags true build the text inline.
        StringBuilder text = new StringBuilder(tool + " CFG_" + mode + "_MODE withInstances=" + withInstances
                + " singleLevel=false onlyCorruptions=false\n");
        for (String id : ids) {
            text.append(id).append('\n');
        }
        return text.toString();
    }

    private void assertSimulates(String program, String tool, boolean withInstances) throws Exception {
        assertEquals(0, run(program, ids(), out(), "Simulation"));
        assertEquals(expected(tool, "SIMULATION", withInstances, "id1", "id2"), report(tool));
        assertFalse("a Simulation run ends its transaction", context.isTransactionActive());
    }

    private void assertRepairs(String program, String tool, boolean withInstances) throws Exception {
        assertEquals(0, run(program, ids(), out(), "Repair"));
        assertEquals(expected(tool, "REPAIR", withInstances, "id1", "id2"), report(tool));
        assertTrue(committed);
    }

    @Test
    public void configCheckerInstances() throws Exception {
        assertSimulates("ConfigCheckerInstances", "ConfigCheckerInstances", true);
    }

    @Test
    public void configEffectivityAnalysisChecker() throws Exception {
        assertSimulates("ConfigEffectivityAnalysisChecker", "ConfigEffectivityAnalysisChecker", false);
    }

    @Test
    public void configurationRevisionChecker() throws Exception {
        assertSimulates("ConfigurationRevisionChecker", "ConfigCheckerConfigurationRevision", false);
    }

    @Test
    public void modelChecker() throws Exception {
        assertSimulates("ModelChecker", "ConfigCheckerModel", false);
    }

    @Test
    public void configEffectivityCheckerPassesSingleLevelExpand() throws Exception {
        // A fourth argument "true" turns on single-level expand, seen as singleLevel=true in the
        // header.
        assertEquals(0, run("ConfigEffectivityChecker", ids(), out(), "Simulation", "true"));
        assertEquals("ConfigCheckerEffectivity CFG_SIMULATION_MODE withInstances=false singleLevel=true"
                + " onlyCorruptions=false\nid1\nid2\n", report("ConfigCheckerEffectivity"));
    }

    @Test
    public void changeActionImpactsChecker() throws Exception {
        assertRepairs("ChangeActionImpactsChecker", "ConfigCheckerCAImpact", false);
    }

    @Test
    public void configurationResetter() throws Exception {
        assertRepairs("ConfigurationResetter", "ConfigurationResetter", false);
    }

    @Test
    public void computeInstancesCompiledForm() throws Exception {
        assertRepairs("ComputeInstancesCompiledForm", "ComputeInstancesCompiledForm", false);
    }

    @Test
    public void computeInstancesCompiledFormFromInstances() throws Exception {
        // Writes the same report name as ComputeInstancesCompiledForm, told apart only by
        // withInstances=true.
        assertRepairs("ComputeInstancesCompiledFormFromInstances", "ComputeInstancesCompiledForm", true);
    }

    @Test
    public void reservedStatusChecker() throws Exception {
        assertRepairs("ReservedStatusChecker", "ConfigCheckerReservedStatus", false);
    }

    @Test
    public void configCheckerInstancesByTypeRunsInBatches() throws Exception {
        // The property names the relationships file; only lines typed Instance match, so the Other
        // lines and the blank line yield nothing.
        System.setProperty("matrix.db", file("relationships.txt",
                "Instance r1\nOther x1\nInstance r2\nInstance r3\n\nOther x2\nInstance r4\nInstance r5\n"));
        // Batch size 2 over five matches gives three tool runs, r1 r2, r3 r4 and r5, each
        // appending its own header; OnlyCorruptions sets onlyCorruptions=true.
        assertEquals(0, run("ConfigCheckerInstancesByType", "Instance", out(), "Simulation", "2", "OnlyCorruptions"));
        String header = "ConfigCheckerInstances CFG_SIMULATION_MODE withInstances=true singleLevel=false"
                + " onlyCorruptions=true\n";
        assertEquals(header + "r1\nr2\n" + header + "r3\nr4\n" + header + "r5\n", report("ConfigCheckerInstances"));
        // A batch size that is not a number makes the program return -1.
        assertEquals(-1, run("ConfigCheckerInstancesByType", "Instance", out(), "Simulation", "two", "All"));
    }

    @Test
    public void fewerThanThreeArgumentsFail() throws Exception {
        for (String program : FILE_PROGRAMS) {
            assertEquals(program, -1, run(program, ids(), out()));
        }
        assertEquals(-1, run("ConfigCheckerInstancesByType", "Instance", out()));
        try {
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it; only a real throw from the program passes.
            run("ReservedStatusChecker", ids(), out());
            fail("ReservedStatusChecker must throw on missing arguments");
        } catch (Exception expected) {
        }
    }

    @Test
    public void unknownModeRunsNoTool() throws Exception {
        String ids = ids();
        for (String program : FILE_PROGRAMS) {
            assertEquals(program, -1, run(program, ids, out(), "Check"));
        }
        assertEquals(-1, run("ConfigCheckerInstancesByType", "Instance", out(), "Check", "2", "All"));
        // Only ids.txt is in the folder, so no tool wrote a report for any unknown mode.
        assertEquals(1, folder.getRoot().list().length);

        // Unlike the others, ReservedStatusChecker accepts Check and runs the tool in Simulation
        // mode.
        assertEquals(0, run("ReservedStatusChecker", ids, out(), "Check"));
        assertEquals(expected("ConfigCheckerReservedStatus", "SIMULATION", false, "id1", "id2"),
                report("ConfigCheckerReservedStatus"));
    }

    @Test
    public void fileOfBlankLinesRunsNoTool() throws Exception {
        String blank = file("blank.txt", "\n  \n");
        for (String program : FILE_PROGRAMS) {
            assertEquals(program, -1, run(program, blank, out(), "Simulation"));
        }
        // ReservedStatusChecker returns 0 on an empty id list yet, like the others, writes no
        // report.
        assertEquals(0, run("ReservedStatusChecker", blank, out(), "Simulation"));
        assertEquals(1, folder.getRoot().list().length);
    }

    @Test
    public void missingOutputDirectoryAbortsTheTransaction() throws Exception {
        String missing = new File(folder.getRoot(), "missing").getPath();
        for (String program : FILE_PROGRAMS) {
            // The report cannot be written to a directory that does not exist, so each program
            // returns -1 and must leave no transaction open.
            assertEquals(program, -1, run(program, ids(), missing, "Simulation"));
            assertFalse(program, context.isTransactionActive());
        }
        // Here ReservedStatusChecker returns -1 rather than throwing as it does on too few
        // arguments.
        assertEquals(-1, run("ReservedStatusChecker", ids(), missing, "Simulation"));
        assertFalse(context.isTransactionActive());
    }
}
