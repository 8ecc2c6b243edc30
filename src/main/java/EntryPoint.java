import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.yahoo.labs.samoa.instances.Instance;
import com.yahoo.labs.samoa.instances.InstancesHeader;

import moa.cluster.Clustering;
import moa.clusterers.outliers.MyBaseOutlierDetector;
import moa.clusterers.outliers.AnyOut.AnyOut;
import moa.streams.generators.RandomRBFGenerator;

/**
 * The facade through which a caller runs MOA's MCOD and AnyOut outlier detectors over activation
 * data read from CSV files.
 */
public class EntryPoint {

	/** The rows of a CSV file: the header's attribute labels and one instance per row. */
	public static class CsvData {
		private final List<String> labels;
		private final List<AddStreamInstance> instances;

		CsvData(List<String> labels, List<AddStreamInstance> instances) {
			this.labels = labels;
			this.instances = instances;
		}

		public List<AddStreamInstance> getInstances() {
			return instances;
		}
	}

	/** Clusterers made by CreateTrainedClusterers, by the name of the file they were trained on. */
	private final Map<String, List<MCODSingle>> trainedClusterers = new HashMap<String, List<MCODSingle>>();

	public RandomRBFGenerator Moa_Streams_Generators_RandomRBFGenerator_New() {
		return new RandomRBFGenerator();
	}

	public AddStream Moa_Streams_AddStream_New(ArrayList<String> attributeNames) {
		return new AddStream(attributeNames);
	}

	/**
	 * Reads a CSV whose first line is a header (the id column's name, then one label per
	 * attribute) and whose other lines are an id and one number per label. A file that can't be
	 * read gives no instances.
	 */
	public CsvData getDataFromCsv(String filename) {
		try {
			return readCsv(filename);
		} catch (IOException e) {
			System.out.println("Could not read " + filename + ": " + e);
			return new CsvData(new ArrayList<String>(), new ArrayList<AddStreamInstance>());
		}
	}

	private static CsvData readCsv(String filename) throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(filename))) {
			String headerLine = reader.readLine();
			if (headerLine == null) {
				throw new IOException("the file is empty");
			}
			String[] header = headerLine.split(",");
			String[] labels = Arrays.copyOfRange(header, 1, header.length);
			List<AddStreamInstance> instances = new ArrayList<AddStreamInstance>();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.isEmpty()) {
					continue;
				}
				String[] cells = line.split(",");
				double[] values = new double[cells.length - 1];
				for (int i = 0; i < values.length; i++) {
					values[i] = Double.parseDouble(cells[i + 1]);
				}
				instances.add(new AddStreamInstance(cells[0], values, labels));
			}
			return new CsvData(Arrays.asList(labels), instances);
		}
	}

	public void Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(AddStream stream, List<AddStreamInstance> instances) {
		for (AddStreamInstance instance : instances) {
			stream.addInstance(instance);
		}
	}

	public void Moa_Clusterers_Outliers_Mcod_AddCsvDataToStream(AddStream stream, String filename) {
		Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(stream, getDataFromCsv(filename).getInstances());
	}

	public String getExecutionDirectory() {
		return System.getProperty("user.dir");
	}

	/**
	 * Writes the first numAttributes columns of a CSV file as an ARFF file and says what it wrote,
	 * or why it couldn't, in a message starting with ERROR.
	 */
	public String createArffFromCsv(String csvFilename, String arffFilename, int numAttributes) {
		CsvData data;
		try {
			data = readCsv(csvFilename);
		} catch (IOException e) {
			return "ERROR: could not read " + csvFilename + ": " + e;
		}
		int numColumns = Math.min(numAttributes, data.labels.size());
		try (PrintWriter writer = new PrintWriter(new FileWriter(arffFilename))) {
			writer.println("@relation '" + new File(csvFilename).getName() + "'");
			for (String label : data.labels.subList(0, numColumns)) {
				writer.println("@attribute '" + label + "' numeric");
			}
			writer.println("@data");
			for (AddStreamInstance instance : data.instances) {
				double[] values = Arrays.copyOf(instance.getValues(), numColumns);
				writer.println(Arrays.toString(values).replaceAll("[\\[\\] ]", ""));
			}
		} catch (IOException e) {
			return "ERROR: could not write " + arffFilename + ": " + e;
		}
		return "Wrote " + data.instances.size() + " rows of " + numColumns + " attributes from " + csvFilename
				+ " to " + arffFilename;
	}

	public MCODSingle Moa_Clusterers_Outliers_MCOD_New() {
		return new MCODSingle();
	}

	/** Sets k, the radius and the window size and resets the learner so that they take effect. */
	public String Moa_Clusterers_Outliers_MCOD_SetParameters(MCODSingle mcod, int k, double radius, int windowSize) {
		mcod.kOption.setValue(k);
		mcod.radiusOption.setValue(radius);
		mcod.windowSizeOption.setValue(windowSize);
		mcod.resetLearning();
		return Moa_Clusterers_Outliers_MCOD_GetParameters(mcod);
	}

	public String Moa_Clusterers_Outliers_MCOD_GetParameters(MCODSingle mcod) {
		return "k=" + mcod.kOption.getValue() + ", radius=" + mcod.radiusOption.getValue() + ", windowSize="
				+ mcod.windowSizeOption.getValue();
	}

	public String Moa_Clusterers_Outliers_MCOD_GetOutlierResult(MCODSingle mcod, Instance instance) {
		return getOutlierResult(mcod, instance);
	}

	public String Moa_Clusterers_Outliers_AnyOut_GetOutlierResult(AnyOut anyout, Instance instance) {
		return getOutlierResult(anyout, instance);
	}

	/** "Y" when that very instance is among the detector's current outliers, else "N". */
	private static String getOutlierResult(MyBaseOutlierDetector detector, Instance instance) {
		try {
			for (MyBaseOutlierDetector.Outlier outlier : detector.getOutliersResult()) {
				if (outlier.inst == instance) {
					return "Y";
				}
			}
			return "N";
		} catch (RuntimeException e) {
			return "ERROR: could not get the outliers: " + e;
		}
	}

	public ArrayList<String> Moa_Clusterers_Outliers_MCOD_GetCenter(MCODSingle mcod) {
		ArrayList<String> centres = new ArrayList<String>();
		for (double[] centre : mcod.getMicroClusterCentres()) {
			centres.add(Arrays.toString(centre));
		}
		return centres;
	}

	/** The instance's outlier result, then the micro-cluster centres. */
	public ArrayList<String> Moa_Clusterers_Outliers_MCOD_GetResults(MCODSingle mcod, Instance instance) {
		ArrayList<String> results = new ArrayList<String>();
		results.add(getOutlierResult(mcod, instance));
		try {
			results.addAll(Moa_Clusterers_Outliers_MCOD_GetCenter(mcod));
		} catch (RuntimeException e) {
			results.clear();
			results.add("ERROR: could not get the centres: " + e);
		}
		return results;
	}

	public void Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(MCODSingle mcod, ArrayList<Instance> instances) {
		for (Instance instance : instances) {
			mcod.processNewInstanceImpl(instance);
		}
	}

	/** Feeds each instance to the detector and gives "id,Y" or "id,N" for it, in order. */
	public ArrayList<String> Moa_Clusterers_Outliers_MCODSingle_addAndAnalyse(MCODSingle mcod,
			ArrayList<Instance> instances, ArrayList<String> instanceIds) {
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 0; i < instances.size(); i++) {
			mcod.processNewInstanceImpl(instances.get(i));
			results.add(instanceIds.get(i) + "," + getOutlierResult(mcod, instances.get(i)));
		}
		return results;
	}

	public AnyOut Moa_Clusterers_Outliers_AnyOut_New() {
		return new AnyOut();
	}

	public String Moa_Clusterers_Outliers_AnyOut_GetCenter(int index, AnyOut anyout) {
		Clustering clustering = anyout.getClusteringResult();
		if (index < 0 || index >= clustering.size()) {
			return "ERROR: there is no cluster " + index;
		}
		return Arrays.toString(clustering.get(index).getCenter());
	}

	/**
	 * Makes numThreads MCODSingles with mcod's parameters and model context, each trained in a
	 * thread of its own on the first numInstances rows of the training file, and keeps them under
	 * that file's name until cleared.
	 */
	public void CreateTrainedClusterers(MCODSingle mcod, String trainingFilename, int numInstances, int numThreads) {
		CsvData data = getDataFromCsv(trainingFilename);
		List<AddStreamInstance> rows = data.instances.subList(0, Math.min(numInstances, data.instances.size()));
		ArrayList<Instance> instances = drain(filledStream(data.labels, rows));
		List<MCODSingle> clusterers = new ArrayList<MCODSingle>();
		List<Runnable> jobs = new ArrayList<Runnable>();
		for (int t = 0; t < numThreads; t++) {
			MCODSingle clusterer = Moa_Clusterers_Outliers_MCOD_New();
			Moa_Clusterers_Outliers_MCOD_SetParameters(clusterer, mcod.kOption.getValue(),
					mcod.radiusOption.getValue(), mcod.windowSizeOption.getValue());
			clusterer.setModelContext(mcod.getModelContext());
			clusterer.prepareForUse();
			clusterers.add(clusterer);
			jobs.add(() -> Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(clusterer, instances));
		}
		runInThreads(jobs);
		trainedClusterers.put(trainingFilename, clusterers);
	}

	/**
	 * Splits the instances into numThreads consecutive parts, each fed in its own thread to its own
	 * clusterer trained on the file, and gives "Y" or "N" for each instance in the instances' order.
	 */
	public ArrayList<String> Moa_Clusterers_Outliers_MCOD_addAndAnalyse(MCODSingle mcod, ArrayList<Instance> instances,
			String trainingFilename, int numThreads) {
		List<MCODSingle> clusterers = trainedClusterers.get(trainingFilename);
		if (clusterers == null) {
			return new ArrayList<String>(List.of("ERROR: no clusterers are trained on " + trainingFilename));
		}
		String[] results = new String[instances.size()];
		int partSize = (instances.size() + numThreads - 1) / numThreads;
		List<Runnable> jobs = new ArrayList<Runnable>();
		for (int t = 0; t < numThreads; t++) {
			MCODSingle clusterer = clusterers.get(t);
			int from = Math.min(t * partSize, instances.size());
			int to = Math.min(from + partSize, instances.size());
			jobs.add(() -> {
				for (int i = from; i < to; i++) {
					clusterer.processNewInstanceImpl(instances.get(i));
					results[i] = getOutlierResult(clusterer, instances.get(i));
				}
			});
		}
		runInThreads(jobs);
		return new ArrayList<String>(Arrays.asList(results));
	}

	private static void runInThreads(List<Runnable> jobs) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Runnable job : jobs) {
			Thread thread = new Thread(job);
			thread.start();
			threads.add(thread);
		}
		try {
			for (Thread thread : threads) {
				thread.join();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while waiting for the clusterers", e);
		}
	}

	public void Moa_Clusterers_Outliers_MCOD_Clear() {
		trainedClusterers.clear();
	}

	/**
	 * For each radius from radiusMin to radiusMax, both included, feeds every row of the CSV to a
	 * fresh MCODSingle and gives a line with the number of rows flagged as outliers on arrival.
	 */
	public ArrayList<String> Find_Mcod_Parameters(String dir, String file, double radiusMin, double radiusMax,
			double radiusIncrement, int k, int windowSize) {
		ArrayList<String> lines = new ArrayList<String>();
		CsvData data;
		try {
			data = readCsv(dir + file);
		} catch (IOException e) {
			lines.add("ERROR: could not read " + dir + file + ": " + e);
			return lines;
		}
		AddStream stream = filledStream(data.labels, data.instances);
		InstancesHeader header = stream.getHeader();
		ArrayList<Instance> instances = drain(stream);
		long steps = Math.round((radiusMax - radiusMin) / radiusIncrement);
		for (long step = 0; step <= steps; step++) {
			double radius = radiusMin + step * radiusIncrement;
			MCODSingle mcod = Moa_Clusterers_Outliers_MCOD_New();
			Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, k, radius, windowSize);
			mcod.setModelContext(header);
			mcod.prepareForUse();
			int numOutliers = 0;
			for (Instance instance : instances) {
				mcod.processNewInstanceImpl(instance);
				if ("Y".equals(getOutlierResult(mcod, instance))) {
					numOutliers++;
				}
			}
			lines.add(file + ", k=" + k + ", radius=" + radius + ", windowSize=" + windowSize + ", outliers="
					+ numOutliers + ", instances=" + instances.size());
		}
		return lines;
	}

	/** A ready AddStream with the given attribute labels and the rows queued on it. */
	private AddStream filledStream(List<String> labels, List<AddStreamInstance> rows) {
		AddStream stream = Moa_Streams_AddStream_New(new ArrayList<String>(labels));
		stream.prepareForUse();
		Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(stream, rows);
		return stream;
	}

	private static ArrayList<Instance> drain(AddStream stream) {
		ArrayList<Instance> instances = new ArrayList<Instance>();
		while (stream.hasMoreInstances()) {
			instances.add(stream.nextInstance().getData());
		}
		return instances;
	}
}
