/*
 * Runs exploratory JUnit tests that drive MOA stream generators and outlier detectors through the
 * EntryPoint helper, printing results to the console instead of asserting them. Most tests follow
 * the same order of calls: build a stream (a RandomRBFGenerator, or an AddStream filled from
 * generated rows or CSV rows), call prepareForUse, create an MCODSingle or AnyOut detector, give
 * it the stream header through setModelContext, call prepareForUse again, and then feed it
 * instances one at a time or in batches. MCOD results come back as strings, which the tests
 * classify and count. A separate helper walks a results folder tree to pick activation CSV files
 * and asks EntryPoint to search MCOD radius settings for each one.
 */
import com.yahoo.labs.samoa.instances.Instance;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import moa.clusterers.outliers.AnyOut.AnyOut;
import moa.streams.generators.RandomRBFGenerator;

import org.codehaus.plexus.util.DirectoryScanner;
import org.junit.Test;

public class JUnitTest {
	/**
	 * Shared by every test method. JUnit 4 builds a new test-class instance for each test, so each
	 * test gets its own EntryPoint.
	 */
	EntryPoint entryPoint = new EntryPoint();

	// uses a random rbf generator to generate samples and cluster them in real time
	@Test
	public void TestMcodRbf() {
		// The generator must be prepared before its header is read, because the detector below is
		// configured from that header.
		RandomRBFGenerator stream = entryPoint.Moa_Streams_Generators_RandomRBFGenerator_New();
		stream.prepareForUse();

		// setModelContext and then prepareForUse run in this order so that the detector knows the
		// stream's attribute layout before it is initialised.
		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();

		int numInstances = 2000;
		// Stops at 2000 instances or when the generator runs dry, whichever comes first.
		for (int numSamples = 0; stream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			mcod.processNewInstanceImpl(newInst);
		}
		// The centre list is fetched only once, after all samples, and the returned value is
		// discarded, so this exercises the call without checking its result.
		entryPoint.Moa_Clusterers_Outliers_MCOD_GetCenter(mcod);
	}

	// uses a random rbf generator to generate samples that are copied into an AddStream and then clusters them into the mcod
	@Test
	public void TestMcodRbfIntoAddStream() {
		// Generated rows are copied into an AddStream so that the AddStream path, rather than the
		// generator, feeds MCOD.
		RandomRBFGenerator rstream = entryPoint.Moa_Streams_Generators_RandomRBFGenerator_New();
		rstream.prepareForUse();

		// need to add the header to the addstream so we can propogate it to the mcod (not sure if it's needed or not)
		ArrayList<String> attributeNames = new ArrayList<String>();
		// numInputAttributes leaves out the class attribute, so only the feature names become
		// AddStream attribute names.
		for (int i = 0; i < rstream.getHeader().numInputAttributes(); i++) {
			attributeNames.add(rstream.getHeader().attribute(i).name());
		}
		@SuppressWarnings("unused")
		ArrayList<String> classLabels = new ArrayList<String>(rstream.getHeader().getInstanceInformation().classAttribute().getAttributeValues());
		// The AddStream is built from the feature names alone, and its header is what MCOD
		// receives below.
		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributeNames);
		stream.prepareForUse();
		
		// Copy all the instance from the external RandomRBFGenerator stream to the AddStream
		int numSamples = 0;
		int numInstances = 2000;
		// numSamples is declared outside the loop and reset to 0 before the second loop, which
		// reads the same 2000 instances back out.
		for (;rstream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance rInst = rstream.nextInstance().getData();
			
			// convert the instance of the RandomRBFGenerator stream to an AddStreamInstance
			double[] attributeValues = Arrays
					.copyOfRange(rInst.toDoubleArray(), 0, rInst.toDoubleArray().length -1);
			double classValue = rInst.toDoubleArray()[rInst.toDoubleArray().length -1];
			// A random UUID gives each copied row a unique id within the AddStream.
			AddStreamInstance inst = new AddStreamInstance(UUID.randomUUID().toString(), attributeValues, classValue);				

			// add the AddStreamInstance to the AddStream
			stream.addInstance(inst);
			
			// Both forms are printed side by side so the copy can be compared by eye.
			System.out.println("RBMStream Output Instance: " + rInst.toString());
			System.out.println("AddStream Input Instance: " + inst.toString());

		}
		
		// MCOD is created only after the AddStream has been filled, so setModelContext sees the
		// AddStream's header and not the generator's.
		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();
		
		for (numSamples = 0; stream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			mcod.processNewInstanceImpl(newInst);
			// The centre and the outlier verdict are read after each instance is processed, so
			// they reflect the model with that instance included.
			ArrayList<String> centre = entryPoint.Moa_Clusterers_Outliers_MCOD_GetCenter(mcod);
			String outlierResult = entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, newInst);
			// "Y" prints an outlier banner and "N" prints "In Cluster"; any other string, such as
			// an error message, is printed as it stands.
			if (outlierResult == "Y") {
				System.out.println("=====================OUTLIER=======================");		
			} else if (outlierResult == "N") {
				System.out.println("In Cluster");
			} else {
				System.out.println(outlierResult);
			}
			System.out.println("[" + numSamples + "] MCOD Cluster Centre: " + centre);
		}
	}
	
	// uses data loaded from a csv file to generate samples and cluster them into the mcod
	@Test
	public void TestMcodJsonIntoAddStream() {
        // Runtime memory figures are in bytes and are printed before the large CSV is loaded.
        Runtime runtime = Runtime.getRuntime();

        // Print used memory
        System.out.println(
            "maxMemory: " 
                + runtime.maxMemory());
        System.out.println(
            "totalMemory: " 
                + runtime.totalMemory());
        System.out.println(
            "freeMemory: " 
                + runtime.freeMemory());

		String filename = "C:\\Users\\user\\Documents\\GitHub\\deepactistream\\data\\trainingactivations_0.csv";
		// Reads a CSV file into AddStreamInstances. The attribute labels are then taken from the
		// first row, so the file must hold at least one data row.
		EntryPoint.CsvData csvData = entryPoint.getDataFromCsv(filename);

		ArrayList<String> attributes = csvData.getInstances().get(0).getAttributeLabelsAsList();

		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributes);
		stream.prepareForUse();
		// All CSV rows are queued in the stream before MCOD exists, and the loop below drains
		// them.
		entryPoint.Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(stream, csvData.getInstances());

		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();

		// Here the parameters are set after prepareForUse, whereas the CSV tests further down set
		// them before setModelContext.
		int k = 50000; // number of mcod neighbours (p)
		double radius = 2; // closest neighbours max distance (R)
		int windowSizeOption = 50000;
		// The returned status string is only printed, so a failed setting does not stop the test.
		String result = entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, k, radius, windowSizeOption);
		System.out.println(result);

		// Bounded by the number of CSV rows, so the loop ends once every queued row has been read
		// or the stream is empty.
		for (int numSamples = 0; stream.hasMoreInstances() && numSamples< csvData.getInstances().size(); numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			mcod.processNewInstanceImpl(newInst);
			ArrayList<String> centre = entryPoint.Moa_Clusterers_Outliers_MCOD_GetCenter(mcod);
			String outlierResult = entryPoint.Moa_Clusterers_Outliers_MCOD_GetOutlierResult(mcod, newInst);
			if (outlierResult == "Y") {
				System.out.println("=====================OUTLIER=======================");		
			} else if (outlierResult == "N") {
				System.out.println("In Cluster");
			} else {
				System.out.println(outlierResult);
			}
			System.out.println("[" + numSamples + "] MCOD Cluster Centre: " + centre);
		}
	}
	
	// Load a csv into an addstream then cluster it into the mcod
	// This is for MCODSingle processing
	@Test
	public void TestMcodCsvIntoAddStream_McodSingle() throws IOException {
		// When true, only the first 20 rows of each training file are used, which requires those
		// files to have at least 20 rows.
		boolean debug = false;
		Map<String, Double> classLabelToRadiusMap = new HashMap<String, Double>();
        Runtime runtime = Runtime.getRuntime();

        // Print used memory
        System.out.println(
            "maxMemory: " 
                + runtime.maxMemory());
        System.out.println(
            "totalMemory: " 
                + runtime.totalMemory());
        System.out.println(
            "freeMemory: " 
                + runtime.freeMemory());

		List<String> filenames = new ArrayList<String>();
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_trainingactivations_8.csv");
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_unseenactivations_8.csv");
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_trainingactivations_9.csv");
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_unseenactivations_9.csv");

		// The first file is read here only to get attribute labels for the stream header, and it
		// is read again inside the loop.
		EntryPoint.CsvData csvData = entryPoint.getDataFromCsv(filenames.get(0));

		ArrayList<String> attributes = csvData.getInstances().get(0).getAttributeLabelsAsList();

		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributes);
		stream.prepareForUse();

		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();

		// Neighbour count, radius and window size are passed to SetParameters before
		// setModelContext and prepareForUse.
		int k = 80; // number of mcod neighbours (p)
		double radius = 0.04; // closest neighbours max distance (R)
		int windowSizeOption = 5001;
		String result = entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, k, radius, windowSizeOption);
		System.out.println(result);

		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();

		// The file order matters: each training file trains the shared MCOD model before the
		// unseen file that follows it is analysed against that model.
		for (String filename : filenames) {
			// read the csv for this file before processing it
			csvData = entryPoint.getDataFromCsv(filename);
			
			List<AddStreamInstance> instances = null;
			// Training files can be trimmed by the debug flag, while unseen files are always used
			// in full.
			if (filename.contains("training")) {
				if (debug) {
					instances = csvData.getInstances().subList(0, 20);
				} else {
					instances = csvData.getInstances();
				}
			}
			if (filename.contains("unseen")) {
				instances = csvData.getInstances();
			}
			// Rows are queued in the stream first; the helper then pulls exactly that many back
			// out, so each batch holds only this file's rows.
			entryPoint.Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(stream, instances);
			addInstancesToMcodSingle(mcod, stream, instances, filename);
		}

		// Called with no argument after all files are done.
		entryPoint.Moa_Clusterers_Outliers_MCOD_Clear();
	}
		
	/**
	 * Pulls one batch of instances with ids from the stream and then, depending on the file name,
	 * either trains MCOD on the batch or analyses it. A name containing both words would do both.
	 */
	private void addInstancesToMcodSingle(MCODSingle mcod, AddStream stream, List<AddStreamInstance> instances, String filename) {		
		int numOutliers = 0;
		int numSamples = 0;
		ArrayList<Instance> newInstances = new ArrayList<Instance>();
		ArrayList<String> instanceIds = new ArrayList<String>();
		// The loop counts only non-null results from nextIdInstance, so it stops once
		// instances.size() real instances are collected or the stream has no more.
		while (stream.hasMoreInstances() && numSamples < instances.size() ){
			// The id travels with the instance, so analysis results can be tied back to rows.
			IdInstanceExample newInstEx = stream.nextIdInstance();
			if (newInstEx != null) {
				String instId = newInstEx.getIdAsString();
				Instance newInst = newInstEx.getInstanceExample().getData();
				newInstances.add(newInst);
				instanceIds.add(instId);
				numSamples++;
			}
		}
		
		// process the training instances
		if (filename.contains("training")) {
			// Training takes the whole batch in one call and produces no per-instance results
			// here.
			entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, newInstances);					
		} 
		
		// analyse the Test instances
		if (filename.contains("unseen")) {
			// The instances and their ids are passed as parallel lists, where index i in one
			// matches index i in the other.
			ArrayList<String> outlierResults = entryPoint.Moa_Clusterers_Outliers_MCODSingle_addAndAnalyse(mcod, newInstances, instanceIds);
			for (int i = 0; i < outlierResults.size() ; i++) {
				String outlierResult = outlierResults.get(i);
				// Each result line is treated as outlying when it ends with ",Y". For example,
				// "id42,Y" counts and "id42,N" does not.
				if (outlierResult.endsWith(",Y")) {
					numOutliers++;
				}
					System.out.println(outlierResult);
				}
		}
		// numSamples is the batch size actually pulled, which can be less than instances.size() if
		// the stream ran out.
		System.out.println(numOutliers + " outliers in " + numSamples + " instances");	
	}
	
	// Load a csv into an addstream then cluster it into the mcod
	// This is for McodThreadClusterCreator processing
	@Test
	public void TestMcodCsvIntoAddStream_McodThreadClusterCreator() throws IOException {
		Map<String, Double> classLabelToRadiusMap = new HashMap<String, Double>();
        Runtime runtime = Runtime.getRuntime();

        // Print used memory
        System.out.println(
            "maxMemory: " 
                + runtime.maxMemory());
        System.out.println(
            "totalMemory: " 
                + runtime.totalMemory());
        System.out.println(
            "freeMemory: " 
                + runtime.freeMemory());

		List<String> filenames = new ArrayList<String>();
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_trainingactivations_8.csv");
		filenames.add("C:\\Users\\user\\OneDrive - Example Org (1)\\temp\\data\\mobilenet_cifar10_89_1_mcod--210519_091707\\mobilenet_cifar10_89_1_mcod--210519_091707_unseenactivations_8.csv");

		// Read so that the attribute labels of the training file define the stream header, and so
		// that the row count is known if numInstances is -1.
		EntryPoint.CsvData csvData = entryPoint.getDataFromCsv(filenames.get(0));

		ArrayList<String> attributes = csvData.getInstances().get(0).getAttributeLabelsAsList();

		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributes);
		stream.prepareForUse();

		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();

		int k = 80; // number of mcod neighbours (p)
		double radius = 0.04; // closest neighbours max distance (R)
		int windowSizeOption = 5001;
		String result = entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, k, radius, windowSizeOption);
		System.out.println(result);

		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();
		
		// Passed through to CreateTrainedClusterers and to the analysis call, which both receive
		// the same thread count.
		int numThreads = 4;
		int numInstances = 10;
		
		// -1 means "use every row of the training file"; with the current value of 10, only 10
		// rows are used.
		if (numInstances == -1) {
			numInstances = csvData.getInstances().size();
		}
		// Training runs here from the training file name, not from the AddStream, so the loop
		// below handles only unseen files.
		entryPoint.CreateTrainedClusterers(mcod, filenames.get(0), numInstances, numThreads);
		
		for (String filename : filenames) {
			if (filename.contains("unseen")) {
			// read the csv for this file before processing it
			csvData = entryPoint.getDataFromCsv(filename);
			
			// Only the first 10 unseen rows are analysed, so the file needs at least 10 rows.
			List<AddStreamInstance> instances = csvData.getInstances().subList(0, 10);
			entryPoint.Moa_Clusterers_Outliers_Mcod_AddInstancesToStream(stream, instances);
			addInstancesToMcodSingleThreaded(mcod, stream, instances, filename, filenames.get(0), numThreads);
			}
		}
		
		entryPoint.Moa_Clusterers_Outliers_MCOD_Clear();
	}
	
	/**
	 * Same batch-pulling logic as addInstancesToMcodSingle, but analysis goes through the
	 * multithreaded call, which also receives the training file name and thread count.
	 */
	private void addInstancesToMcodSingleThreaded(MCODSingle mcod, AddStream stream, List<AddStreamInstance> instances, String filename, String trainingFileName, int numThreads) {		
		int numOutliers = 0;
		int numSamples = 0;
		ArrayList<Instance> newInstances = new ArrayList<Instance>();
		ArrayList<String> instanceIds = new ArrayList<String>();
		while (stream.hasMoreInstances() && numSamples < instances.size() ){
			IdInstanceExample newInstEx = stream.nextIdInstance();
			if (newInstEx != null) {
				String instId = newInstEx.getIdAsString();
				Instance newInst = newInstEx.getInstanceExample().getData();
				newInstances.add(newInst);
				instanceIds.add(instId);
				numSamples++;
			}
		}
		
		// process the training instances
		if (filename.contains("training")) {
			entryPoint.Moa_Clusterers_Outliers_MCOD_processNewInstanceImplTrain(mcod, newInstances);					
		} 
		
		// analyse the Test instances
		if (filename.contains("unseen")) {
			// Results are matched to ids by position: result i belongs to instanceIds.get(i).
			ArrayList<String> outlierResults = entryPoint.Moa_Clusterers_Outliers_MCOD_addAndAnalyse(mcod, newInstances, trainingFileName, numThreads);
			for (int i = 0; i < outlierResults.size() ; i++) {
				String outlierResult = outlierResults.get(i);
				String instId = instanceIds.get(i);
				// Here a result counts as an outlier only when the whole string is exactly "Y",
				// unlike the ",Y" suffix check in the single-model helper.
				if (outlierResult.equals("Y")) {
					numOutliers++;
				}
				System.out.println(outlierResult);
			}
		}
		
		System.out.println(numOutliers + " outliers in " + numSamples + " instances");	
	}
	
	// Converts an activations csv file using createArffFromCsv and prints the returned message
	@Test
	public void TestCreateArffFromCsv() {
		
		// Takes an input CSV path, an output path and a numeric argument, and prints the message
		// the conversion returns.
		String message = entryPoint.createArffFromCsv(
				"C:\\Users\\user\\Documents\\GitHub\\deepactistream\\data\\allactivations_1.csv",
				"C:\\Users\\user\\Documents\\GitHub\\deepactistream\\data\\layerl2Norm_2classes01_ce6\\allactivations_1.csv", 19);
		System.out.println(message);
	}
	

	@Test 
	public void TestGetExecutionDirectory() {
		// Prints whatever directory string EntryPoint reports.
		String message = entryPoint.getExecutionDirectory();
		System.out.println(message);
	}
	
	/**
	 * Writes one CSV row per map entry, in the map's iteration order, with every value followed by
	 * a comma, so each row ends in a comma. The name is derived from the given one, so "run.csv"
	 * becomes "run_results.csv".
	 */
	private void writeToCsv(Map<String, List<String>> map, String filename) throws IOException {
		filename = filename.replace(".csv", "");
		filename = filename + "_results.csv";
		FileWriter csvWriter = null;
		try {
			csvWriter = new FileWriter (filename);
			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				for (String result : entry.getValue()) {
					csvWriter.append(result);
					csvWriter.append(',');
				}
				csvWriter.append("\n");
			}
		} finally {
			// The writer is flushed and closed even when an append throws, provided it was opened.
			if (csvWriter != null) {
				csvWriter.flush();
				csvWriter.close();
			}
		}
	}



	@Test
	public void FindMcodParameters_Coarse() {
		
		// start and end are each a pair of numbers joined by an underscore: the first part bounds
		// date folder names and the second part bounds time folder names.
		String resultsDir = "C:\\Users\\user\\OneDrive - Example Org\\Results";
		String start = "200520_142942";
		String end = "200520_214333";
		double radiusMin = 0.0;
		double radiusMax = 2;
		// Coarse search settings: a wider radius range and a larger step than the fine search.
		double radiusIncrement = 0.1;
		int k = 80; // number of mcod neighbours (p)
		int windowSize = 5001;
		FindMcodParameters(resultsDir, start, end, radiusMin, radiusMax, radiusIncrement, k, windowSize, "coarse");
	}
	
	@Test
	public void FindMcodParameters_Fine() {
		
		String resultsDir = "C:\\Users\\user\\OneDrive - Example Org\\Results";
		String start = "200113_1630";
		String end = "200118_1730";
		double radiusMin = 0.0;
		double radiusMax = 0.2;
		// Fine search settings: a radius range one tenth as wide as the coarse range, stepped ten
		// times more finely.
		double radiusIncrement = 0.01;
		int k = 50; // number of mcod neighbours (p)
		int windowSize = 6000;
		FindMcodParameters(resultsDir, start, end, radiusMin, radiusMax, radiusIncrement, k, windowSize, "fine");
	}
	
	/**
	 * Selects results folders in a nested tree of numerically named date folders containing time
	 * folders, derives the activation file names expected in them, runs an MCOD parameter search
	 * on each file, and writes each file's findings beside it as a text file.
	 */
	public void FindMcodParameters(String resultsDir, String start, String end, double radiusMin, double radiusMax, double radiusIncrement, int k, int windowSize, String label) {
		String[] startSplit = start.split("_");
		String[] endSplit = end.split("_");
		// Both halves must parse as integers, or parseInt throws before any folder is read. For
		// example, "100_200" gives 100 and 200.
		int startDateAsInt = Integer.parseInt(startSplit[0]);
		int startTimeAsInt = Integer.parseInt(startSplit[1]);
		int endDateAsInt = Integer.parseInt(endSplit[0]);
		int endTimeAsInt = Integer.parseInt(endSplit[1]);
		
		File file = new File(resultsDir);
		
		// get list of directories
		String[] directories = file.list(new FilenameFilter() {
		  @Override
		  public boolean accept(File current, String name) {
		    return new File(current, name).isDirectory();
		  }
		});

		// get list of directories between start and end dates
	    ArrayList<String> validDirDateNames = new ArrayList<String>();
	    
		for (String dirName : directories) {
			int dirNameAsInt = 0;
		    try {
		    	// A date folder is kept only if its whole name parses as an integer within the
		    	// inclusive start and end bounds. Non-numeric names are reported and skipped.
		    	dirNameAsInt = Integer.parseInt(dirName); 
		    	System.out.println("Looking at " + dirNameAsInt);
		    	if (dirNameAsInt >= startDateAsInt && dirNameAsInt <= endDateAsInt) {
		    		System.out.println("Added " + dirNameAsInt);
		    		validDirDateNames.add(dirName);
		    	}
		    	
		    	
		    } catch (NumberFormatException e) {
		        System.out.println("Directory name of " + dirName + " could not be converted to an integer"); 
		    }
		}

		// get list of directories between start and end time (for the start and end dates)
	    ArrayList<String> dirs = new ArrayList<String>();
		for (String dirDateName : validDirDateNames) {
			File resultsFile = new File(resultsDir + File.separator + dirDateName);
			
			// get list of directories
			String[] resultsDirs = resultsFile.list(new FilenameFilter() {
			  @Override
			  public boolean accept(File current, String name) {
			    return new File(current, name).isDirectory();
			  }
			});
		    
		    for (String dirTimeName : resultsDirs) {
		    	System.out.println("Found " + dirTimeName);
		    	int dirNameAsInt = 0;
			    try {
			    	// A time folder name that fails to parse leaves dirNameAsInt at 0, so it is
			    	// kept only if the start time is 0 or less.
			    	dirNameAsInt = Integer.parseInt(dirTimeName); 
			    } catch (NumberFormatException e) {
			        System.out.println("Directory name of " + dirTimeName + " could not be converted to an integer"); 
			    }
			    System.out.println("dirNameAsInt " + dirNameAsInt);
			    System.out.println("startTimeAsInt " + startTimeAsInt);
			    System.out.println("endTimeAsInt " + endTimeAsInt);
			    // The inclusive range check uses the time bounds for every date folder, not only
			    // for the first and last dates.
			    if (dirNameAsInt * 100 >= startTimeAsInt * 100 && dirNameAsInt * 100 <= endTimeAsInt * 100) {
			    	System.out.println("Added " + dirTimeName);
			    	// Stored paths end in a separator, so a file name can be appended directly
			    	// later.
			    	dirs.add(resultsDir + File.separator + dirDateName + File.separator + dirTimeName + File.separator);
			    	dirs.add(resultsDir + File.separator + dirDateName + File.separator + dirTimeName + File.separator);
			    }
		    }
		}		
		
		// get a list of the distinct activation file identifications found in the directories
		// gets the basenames only as we leave out the final activations_0.csv etc part of the filenames
		ArrayList<String> identifiers = new ArrayList<String>();
		for (int i = 0; i < dirs.size(); i++) {
			System.out.println("Results directory name:" + dirs.get(i));
			// get all the activation files in this results directory
			DirectoryScanner scanner = new DirectoryScanner();
	        // Matching is case-insensitive and relative to each results folder, and only the first
	        // match is used. A folder with no match makes files[0] throw.
	        scanner.setIncludes(new String[]{"*allactivations*"});
	        scanner.setBasedir(dirs.get(i));
	        scanner.setCaseSensitive(false);
	        scanner.scan();
	        String[] files = scanner.getIncludedFiles();
	        // The identifier is the part of the file name before "_allactivations". For example,
	        // "a_b_2classes01_allactivations_0.csv" gives "a_b_2classes01".
	        String identifier = files[0].split("_allactivations")[0];
	        // Identifiers are kept distinct and in first-seen order, so several folders sharing
	        // one identifier add it only once.
	        if (!identifiers.contains(identifier)) {
	        	identifiers.add(identifier);
	        }
		}
		
		// get the list of classes for each of the fileidentifiers
		ArrayList<ArrayList<String>> classes = new ArrayList<ArrayList<String>>();
		for (String identifier : identifiers) {
			// The third underscore-separated token must contain "classes", and each character
			// after it is one class. For example, "2classes01" gives classes "0" and "1".
			String classesStr = identifier.split("_")[2].split("classes")[1];
			ArrayList<String> classList = new ArrayList <String>();
			for (char ch: classesStr.toCharArray()) {
				classList.add(Character.toString(ch));
			}
			classes.add(classList);
		}

		// get the list of files in each directory that correspond to each of the fileidentifiers and classes
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < identifiers.size(); i++) {
			for (String classStr : classes.get(i)) {
				// One file name is built per identifier and class. For example, "a_b_2classes01"
				// yields "a_b_2classes01_allactivations_0.csv" and "..._1.csv".
				files.add(identifiers.get(i) + "_allactivations_" + classStr + ".csv");
			}
		}
		
		ArrayList<String> mcodParamSummary = new ArrayList<String>();
		
		// For each file, identify the mcod parameters required
		for (int i = 0; i < files.size(); i++) {
			// The folder and the file are paired by the same index i, so the search runs on
			// files.get(i) inside dirs.get(i).
			ArrayList<String> mcodParams = entryPoint.Find_Mcod_Parameters(dirs.get(i), files.get(i), radiusMin, radiusMax, radiusIncrement, k, windowSize);
			// print the mcod params out to the console
			mcodParams.forEach(n -> System.out.println(n));

			String filename;
			/* Writing summary of mcod parameters to file */
			try {
				// The summary is written next to the activation file. For example,
				// "x_allactivations_0.csv" with label "coarse" becomes
				// "x_allactivations_0.csv_coarse.txt".
				filename = dirs.get(i) + files.get(i) + "_" + label + ".txt";
				FileWriter fw = new FileWriter(filename);
				PrintWriter writer = new PrintWriter(fw);

				for (String n : mcodParams) {
					// Lines are collected across all files as they are written, so the final
					// printout repeats every file's results in processing order.
					mcodParamSummary.add(n);
					writer.println(n);
				}

				writer.close();
				fw.close();
			} catch (IOException e) {
				System.out.println(e);
			}
		}

		// print the mcod parameter summaries out to the console
		mcodParamSummary.forEach(n -> System.out.println(n));
		
	}
	
	
	@Test
	public void TestMcodCsvIntoAddStream() {
        Runtime runtime = Runtime.getRuntime();

        // Print used memory
        System.out.println(
            "maxMemory: " 
                + runtime.maxMemory());
        System.out.println(
            "totalMemory: " 
                + runtime.totalMemory());
        System.out.println(
            "freeMemory: " 
                + runtime.freeMemory());

    String filename = "C:\\Users\\user\\Documents\\GitHub\\deepactistream\\data\\singleFinalAct_2classes\\allactivations_0.csv";
		EntryPoint.CsvData csvData = entryPoint.getDataFromCsv(filename);

		ArrayList<String> attributes = csvData.getInstances().get(0).getAttributeLabelsAsList();

		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributes);
		stream.prepareForUse();
		// The CSV is loaded into the stream by file name here, while the rows read above serve for
		// the header labels and the loop bound.
		entryPoint.Moa_Clusterers_Outliers_Mcod_AddCsvDataToStream(stream, filename);


		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();

		int k = 50; // number of mcod neighbours (p)
		double radius = 1.5; // closest neighbours max distance (R)
		// Unlike the other tests, this one names the window parameter W.
		int windowSizeOption = 5000; // window to check instances (W)
		String result = entryPoint.Moa_Clusterers_Outliers_MCOD_SetParameters(mcod, k, radius, windowSizeOption);
		System.out.println(result);

		mcod.setModelContext(stream.getHeader());
		mcod.prepareForUse();

		int numOutliers = 0;
		int numSamples;
		for (numSamples = 0; stream.hasMoreInstances() && numSamples< csvData.getInstances().size(); numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			try {
				// A processing failure is printed but not fatal; results are still requested for
				// that instance.
				mcod.processNewInstanceImpl(newInst);				
			} catch (Exception e) {
				System.out.println("Instance " + numSamples + " could not be processed:\n" + e);
			}
			// The first result element carries the verdict, "Y" for an outlier; any further
			// elements are extra detail that is printed later.
			ArrayList<String> results = entryPoint.Moa_Clusterers_Outliers_MCOD_GetResults(mcod, newInst);
			if (!results.isEmpty() && results.get(0).equals("Y")) {
				numOutliers++;
			}
			// An empty result list is reported and the loop continues, while a first element
			// starting with "ERROR" ends the loop.
			if (results.size() == 0) {
				System.out.println("There was an error getting cluster/outlier results: There's no results");	
			} else if (results.get(0).startsWith("ERROR")) {
				System.out.println("There was an error getting cluster/outlier results: " + results.get(0));	
				// break skips the numSamples++ step, so the final count equals the index of the
				// failing instance, which is the number processed before it.
				break;
			} else
				if (numSamples > 4800) {
					for (String res : results) { 
						System.out.println(numSamples + ":" + res);
					}
				}

		}
		System.out.println(numOutliers + " outliers in " + numSamples + " instances");
	}
	
	@Test
	public void Test_Moa_Clusterers_Outliers_MCOD_GetParameters() {

		MCODSingle mcod = entryPoint.Moa_Clusterers_Outliers_MCOD_New();
		// Reads the parameters of a freshly created detector, which shows the values it starts
		// with before SetParameters is called.
		String params = entryPoint.Moa_Clusterers_Outliers_MCOD_GetParameters(mcod);
		System.out.println(params);
	}
	
	@Test
	public void TestAnyOutRbf() {

		RandomRBFGenerator stream = entryPoint.Moa_Streams_Generators_RandomRBFGenerator_New();
		stream.prepareForUse();

		// AnyOut is configured from the generator's header in the same order as MCOD:
		// setModelContext, then prepareForUse.
		AnyOut anyout = entryPoint.Moa_Clusterers_Outliers_AnyOut_New();
		anyout.setModelContext(stream.getHeader());
		anyout.prepareForUse();
		
		int numInstances = 2000;
		for (int numSamples = 0; stream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			anyout.processNewInstanceImpl(newInst);
			System.out.println(newInst.toString());
			// The centre is re-read after every instance, so the printed value tracks the model as
			// it changes.
			String centre = entryPoint.Moa_Clusterers_Outliers_AnyOut_GetCenter(0, anyout);
			System.out.println("[" + numSamples + "] Cluster centre: " + centre);
			
		}
	}

	@Test
	public void TestAnyOutRbfIntoAddStream() {
		RandomRBFGenerator rstream = entryPoint.Moa_Streams_Generators_RandomRBFGenerator_New();
		rstream.prepareForUse();

		// need to add the header to the addstream so we can propogate it to the anyout (not sure if it's needed or not)
		ArrayList<String> attributeNames = new ArrayList<String>();
		for (int i = 0; i < rstream.getHeader().numInputAttributes(); i++) {
			attributeNames.add(rstream.getHeader().attribute(i).name());
		}
		// Read from the generator's header but not passed to the AddStream, which is built from
		// the attribute names alone.
		ArrayList<String> classLabels = new ArrayList<String>(rstream.getHeader().getInstanceInformation().classAttribute().getAttributeValues());
		AddStream stream = entryPoint.Moa_Streams_AddStream_New( attributeNames);
		stream.prepareForUse();
		
		// Copy all the instance from the external RandomRBFGenerator stream to the AddStream
		int numSamples = 0;
		int numInstances = 2000;
		for (;rstream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance rInst = rstream.nextInstance().getData();
			
			// convert the instance of the RandomRBFGenerator stream to an AddStreamInstance
			double[] attributeValues = Arrays
					.copyOfRange(rInst.toDoubleArray(), 0, rInst.toDoubleArray().length -1);
			double classValue = rInst.toDoubleArray()[rInst.toDoubleArray().length -1];
			// Built without the class value, so the AddStream rows here carry only the feature
			// values, unlike the MCOD version of this test.
			AddStreamInstance inst = new AddStreamInstance(UUID.randomUUID().toString(), attributeValues);				

			// add the AddStreamInstance to the AddStream
			stream.addInstance(inst);
			
			System.out.println("RBMStream Output Instance: " + rInst.toString());
			System.out.println("AddStream Input Instance: " + inst.toString());

		}
		
		AnyOut anyout = entryPoint.Moa_Clusterers_Outliers_AnyOut_New();
		anyout.setModelContext(stream.getHeader());
		anyout.prepareForUse();
		
		for (numSamples = 0; stream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance newInst = stream.nextInstance().getData();
			anyout.processNewInstanceImpl(newInst);
			// The outlier check uses the same "Y" and "N" convention as the MCOD tests.
			String centre = entryPoint.Moa_Clusterers_Outliers_AnyOut_GetCenter(1, anyout);
			String outlierResult = entryPoint.Moa_Clusterers_Outliers_AnyOut_GetOutlierResult(anyout, newInst);
			if (outlierResult == "Y") {
				System.out.println("=====================OUTLIER=======================");		
			} else if (outlierResult == "N") {
				System.out.println("In Cluster");
			} else {
				System.out.println(outlierResult);
			}
			System.out.println("[" + numSamples + "] AnyOut Cluster Centre: " + centre);
		}
	}


	
	
	@Test
	public void TestAddStream() {
		ArrayList<String> attributes = new ArrayList<String>();
		attributes.add("1");
		attributes.add("2");
		attributes.add("3");
		// Builds a three-attribute stream, so each row below supplies exactly three values.
		AddStream stream = entryPoint.Moa_Streams_AddStream_New(attributes);
		stream.prepareForUse();

		double[] data ={4.0, 5.0, 6.0}; 
		String[] labels = {"1.0.2", "15.4.8", "16.6.0"};
		// The array form of the constructor takes an id, the values and one label string per
		// value.
		AddStreamInstance instance = new AddStreamInstance(UUID.randomUUID().toString(), data, labels);
		stream.addInstance(instance);
		// Only the first row is read back; the list-based row added below stays queued.
		Instance out = stream.nextInstance().getData();
		
		ArrayList<Double> alData = new ArrayList<Double>();
		alData.add(4.0);
		alData.add(5.0);
		alData.add(6.0);
		ArrayList<String> alLabel = new ArrayList<String>();
		alLabel.add("1.0.3");
		alLabel.add("7.4.3");
		alLabel.add("18.1.2");
		// The list-based overload of addInstance takes the id, values and labels directly, with no
		// AddStreamInstance built first.
		stream.addInstance(UUID.randomUUID().toString(), alData, alLabel);
	}

	@Test
	public void TestAddStreamData() {
		RandomRBFGenerator rbfStream = entryPoint.Moa_Streams_Generators_RandomRBFGenerator_New();
		// The header returned before prepareForUse is ignored; the detector is given the header
		// read after preparation.
		rbfStream.getHeader();
		
		ArrayList<String> attributeNames = new ArrayList<String>();
		for (int i =0; i < 10; i++) {
			attributeNames.add("att " + i);
		}
		AnyOut anyout = entryPoint.Moa_Clusterers_Outliers_AnyOut_New();
		rbfStream.prepareForUse();
		anyout.setModelContext(rbfStream.getHeader());
		anyout.prepareForUse();
		
		int numInstances = 2000;
		// AnyOut is fed straight from the generator with no AddStream involved, and each instance
		// is printed after processing.
		for (int numSamples = 0; rbfStream.hasMoreInstances() && numSamples < numInstances; numSamples++) {
			Instance newInst = rbfStream.nextInstance().getData();
			anyout.processNewInstanceImpl(newInst);			
			System.out.println(newInst.toString());
			
		}
	}
}
