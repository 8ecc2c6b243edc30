/*
 * Runs MCOD and AnyOut through EntryPoint on small CSVs written to a temporary folder. Each CSV
 * holds a tight grid of rows near the origin plus optional far rows. The rows are queued on an
 * AddStream, drained into instances in file order and fed to a detector. The tests check the flags
 * for grid and far rows, the returned centres, thread-split analysis with trained clusterers, and
 * the radius search lines and summary files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.yahoo.labs.samoa.instances.Instance;

import moa.clusterers.outliers.AnyOut.AnyOut;

public class OutlierDetectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final EntryPoint entryPoint = new EntryPoint();

	/** A CSV with the header "id,x,y": a tight group of rows near the origin, then the given rows. */
	private String groupCsv(File file, int groupSize, String... rows) throws IOException {
		List<String> lines = new ArrayList<String>(List.of("id,x,y"));
		for (int i = 0; i < groupSize; i++) {
			// Row i lies at x = (i % 6) * 0.02 and y = (i / 6 % 5) * 0.02, so 30 rows fill x 0 to
			// 0.1 and y 0 to 0.08; row 29 is at (0.1, 0.08).
			lines.add("g" + i + "," + (i % 6) * 0.02 + "," + (i / 6 % 5) * 0.02);
		}
		lines.addAll(List.of(rows));
		Files.write(file.toPath(), lines);
		return file.getPath();
	}

	private String groupCsv(String... rows) throws IOException {
		return groupCsv(folder.newFile(), 30, rows);
	}

	/**
	 * The attribute names x and y match the CSV's columns after the id.
	 */
	private AddStream streamOf(String csvFilename) {
		AddStream stream = entryPoint.Moa_Streams_AddStream_New(new ArrayList<String>(List.of("x", "y")));
		stream.prepareForUse();
		entryPoint.Moa_Clusterers_Outliers_Mcod_AddCsvDataToStream(stream, csvFilename);
		return stream;
	}

	/**
	 * Draining keeps queue order, so index i is the CSV's i-th data row.
	 */
	private ArrayList<Instance> instancesOf(AddStream stream) {
		ArrayList<Instance> instances = new ArrayList<Instance>();
		while (stream.hasMoreInstances()) {
			instances.add(stream.nextInstance().getData());
		}
		return instances;
	}

	/**
	 * k 5 and radius 0.5 fit the grid: its widest gap is about 0.128, so each grid row has 29
	 * neighbours within the radius, while a row at (10, 10) has none.
	 */
	private MCODSingle preparedMcod(AddStream stream) {
		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, 5, 0.5, 100);
		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();
		return mcod;
	}

	@Test
	public void farPointIsAnOutlierTheGroupIsNotAndTheCentresLieInTheGroup() throws IOException {
		AddStream stream = streamOf(groupCsv("far,10,10"));
		MCODSingle mcod = preparedMcod(stream);
		ArrayList<Instance> instances = instancesOf(stream);
		entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, instances);
		// The harness compares the results with ==.
		assertTrue(entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, instances.get(29)) == "N");
		// Comparing with == holds because the results are string literals, which Java interns.
		// Index 30 is the far row that follows the 30 grid rows.
		assertTrue(entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, instances.get(30)) == "Y");

		ArrayList<String> centres = entryPoint.Moa_Clusterers_Outliers_MCOD_GetCenter(mcod);
		assertFalse(centres.isEmpty());
		for (String centre : centres) {
			String[] values = centre.replaceAll("[\\[\\]]", "").split(", ");
			assertEquals(2, values.length);
			// The bounds 0.1 and 0.08 are the grid's largest x and y.
			assertTrue(centre, Double.parseDouble(values[0]) <= 0.1 && Double.parseDouble(values[1]) <= 0.08);
		}
		ArrayList<String> results = entryPoint.Moa_Clusterers_Outliers_MCOD_GetResults(mcod, instances.get(30));
		assertEquals("Y", results.get(0));
		// GetResults puts the flag first and the centres after it, so everything after index 0
		// must equal GetCenter's list.
		assertEquals(centres, results.subList(1, results.size()));
	}

	@Test
	public void parametersSetAfterPrepareForUseChangeTheResult() throws IOException {
		// With no extra rows, the CSV holds only the 30 grid rows.
		AddStream stream = streamOf(groupCsv());
		ArrayList<Instance> instances = instancesOf(stream);
		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();
		entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, instances);
		// MCOD's default k of 50 is more than the group holds.
		assertEquals("Y", entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, instances.get(29)));

		// SetParameters returns the same text as GetParameters.
		assertEquals("k=5, radius=0.5, windowSize=100",
				entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, 5, 0.5, 100));
		// The 30 rows are fed again to the learner that SetParameters reset, so this time k is 5.
		entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, instances);
		assertEquals("N", entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, instances.get(29)));
	}

	@Test
	public void trainingThenAnalysingGivesTheIdsInOrderWithTheirFlags() throws IOException {
		AddStream training = streamOf(groupCsv());
		MCODSingle mcod = preparedMcod(training);
		entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, instancesOf(training));

		// A group size of 0 writes only the header and the three given rows: a and c lie inside
		// the grid's area and b is far away.
		ArrayList<Instance> unseen = instancesOf(streamOf(groupCsv(folder.newFile(), 0, "a,0.05,0.05", "b,10,10", "c,0.03,0")));
		// Each result pairs the given id with its flag, in input order.
		assertEquals(List.of("a,N", "b,Y", "c,N"), entryPoint.Moa_Clusterers_Outliers_MCODSingle_addAndAnalyse(mcod,
				unseen, new ArrayList<String>(List.of("a", "b", "c"))));
	}

	@Test
	public void anyOutFlagsAFarPointAfterTrainingAndHasNoMissingCluster() throws IOException {
		// Grid rows 0 to 1000 come first, then the far row at index 1001.
		AddStream stream = streamOf(groupCsv(folder.newFile(), 1001, "far,10,10"));
		AnyOut anyout = entryPoint.Moa_Clusterers_Outliers_AnyOut_New();
		anyout.setModelContext(stream.getHeader());
		anyout.prepareForUse();
		ArrayList<String> results = new ArrayList<String>();
		for (Instance instance : instancesOf(stream)) {
			anyout.processNewInstanceImpl(instance);
			results.add(entryPoint.Moa_Clusterers_Outliers_AnyOut_GetOutlierResult(anyout, instance));
		}
		// AnyOut trains on its first 1000 instances and flags none of them, nor the group row after them.
		assertEquals("N", results.get(1000));
		assertEquals("Y", results.get(1001));
		// Cluster 0 exists, while index 99 is expected to lie outside the clustering.
		assertFalse(entryPoint.Moa_Clusterers_Outliers_AnyOut_GetCenter(0, anyout).startsWith("ERROR"));
		assertTrue(entryPoint.Moa_Clusterers_Outliers_AnyOut_GetCenter(99, anyout).startsWith("ERROR"));
	}

	@Test
	public void trainedClusterersAnalyseInThreadsInOrderUntilCleared() throws IOException {
		String trainingFile = groupCsv();
		AddStream stream = streamOf(trainingFile);
		MCODSingle mcod = preparedMcod(stream);
		// The training file has 30 rows, so min(100, 30) = 30 rows train each of the 2 clusterers.
		entryPoint.CreateTrainedClusterers(mcod, trainingFile, 100, 2);

		// With 4 rows and 2 threads, partSize = (4 + 2 - 1) / 2 = 2, so one clusterer gets a and b
		// and the other gets c and d.
		ArrayList<Instance> unseen = instancesOf(streamOf(groupCsv(folder.newFile(), 0, "a,0.05,0.05", "b,10,10",
				"c,-10,5", "d,0.03,0")));
		assertEquals(List.of("N", "Y", "Y", "N"),
				entryPoint.Moa_Clusterers_Outliers_MCOD_addAndAnalyse(mcod, unseen, trainingFile, 2));

		// Clearing empties the map, so the next call finds no clusterers and returns a single
		// ERROR line.
		entryPoint.Moa_Clusterers_Outliers_MCOD_Clear();
		ArrayList<String> results = entryPoint.Moa_Clusterers_Outliers_MCOD_addAndAnalyse(mcod, unseen, trainingFile, 2);
		assertEquals(1, results.size());
		assertTrue(results.get(0).startsWith("ERROR"));
	}

	@Test
	public void parameterSearchGivesALinePerRadiusWithFewerOutliersAtALargerRadius() throws IOException {
		File file = new File(groupCsv("far,10,10"));
		// The directory is joined to the file name as is, so it needs a trailing separator. Here
		// steps = round(0.3 / 0.1) = 3, which gives radii 0.0, 0.1, 0.2 and 0.3 and so four lines.
		ArrayList<String> lines = entryPoint.Find_Mcod_Parameters(file.getParent() + File.separator, file.getName(),
				0.0, 0.3, 0.1, 5, 100);
		assertEquals(4, lines.size());
		// At radius 0.0 the test expects all 31 rows to be flagged.
		assertTrue(lines.get(0).endsWith("outliers=31, instances=31"));
		assertTrue(outliers(lines.get(3)) < 31);

		// A file that can't be read gives one ERROR line.
		assertTrue(entryPoint.Find_Mcod_Parameters(file.getParent(), "missing.csv", 0.0, 0.3, 0.1, 5, 100).get(0)
				.startsWith("ERROR"));
	}

	private static int outliers(String line) {
		// Keeps only the digits after outliers=.
		return Integer.parseInt(line.replaceAll(".*outliers=(\\d+).*", "$1"));
	}

	@Test
	public void findMcodParametersWritesASummaryNextToEachActivationFile() throws IOException {
		// Two activation CSVs, one per class label, each holding the 30-row grid and a far row, go
		// into a nested folder under the temporary root.
		File timeDir = folder.newFolder("200520", "1430");
		for (String classLabel : List.of("0", "1")) {
			groupCsv(new File(timeDir, "x_y_2classes01_allactivations_" + classLabel + ".csv"), 30, "far,10,10");
		}
		new JUnitTest().FindMcodParameters(folder.getRoot().getPath(), "200520_1400", "200520_1500", 0.0, 0.3, 0.1,
				5, 100, "coarse");
		for (String classLabel : List.of("0", "1")) {
			File summary = new File(timeDir, "x_y_2classes01_allactivations_" + classLabel + ".csv_coarse.txt");
			// The test expects four lines, one per radius from 0.0 to 0.3.
			assertEquals(4, Files.readAllLines(summary.toPath()).size());
		}
	}
}
