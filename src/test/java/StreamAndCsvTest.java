/*
 * Checks that CSV rows go through getDataFromCsv and an AddStream and come back with their ids,
 * values and header in file order. Also checks the header's layout, what an unreadable CSV gives,
 * and the ARFF that createArffFromCsv writes along with its ERROR messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.yahoo.labs.samoa.instances.Instance;
import com.yahoo.labs.samoa.instances.InstancesHeader;

public class StreamAndCsvTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final EntryPoint entryPoint = new EntryPoint();

	/**
	 * Writes the given lines to a new temporary file and returns its path.
	 */
	private String csv(String... lines) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return file.getPath();
	}

	@Test
	public void csvRowsComeBackFromTheStreamWithTheirIdsAndValuesInOrder() throws IOException {
		String file = csv("id,a,b", "r1,1.0,2.0", "r2,3.0,4.0", "r3,5.0,6.0");
		EntryPoint.CsvData data = entryPoint.getDataFromCsv(file);
		// The labels are the header's cells after the id column.
		assertEquals(List.of("a", "b"), data.getInstances().get(0).getAttributeLabelsAsList());

		AddStream stream = entryPoint.Moa_Streams_AddStream_New(data.getInstances().get(0).getAttributeLabelsAsList());
		stream.prepareForUse();
		// The file is read a second time to queue its rows on the stream.
		entryPoint.Moa_Clusterers_Outliers_Mcod_AddCsvDataToStream(stream, file);
		for (int row = 1; row <= 3; row++) {
			IdInstanceExample next = stream.nextIdInstance();
			assertEquals("r" + row, next.getIdAsString());
			Instance instance = next.getInstanceExample().getData();
			// Row r holds 2r - 1 and 2r, so r1 gives 1.0 and 2.0.
			assertEquals(2 * row - 1, instance.value(0), 0);
			assertEquals(2 * row, instance.value(1), 0);
			// Each instance is bound to the stream's own header.
			assertEquals(stream.getHeader(), instance.dataset());
		}
		assertFalse(stream.hasMoreInstances());
		// On an empty stream, nextIdInstance gives null rather than throwing.
		assertNull(stream.nextIdInstance());
	}

	@Test
	public void headerHasTheNamesThenTheClassAttribute() {
		AddStream stream = entryPoint.Moa_Streams_AddStream_New(new ArrayList<String>(List.of("a", "b")));
		stream.prepareForUse();
		InstancesHeader header = stream.getHeader();
		// Two names plus the class attribute make three attributes.
		assertEquals(3, header.numAttributes());
		assertEquals("a", header.attribute(0).name());
		assertEquals("b", header.attribute(1).name());
		assertEquals(2, header.classIndex());
	}

	@Test
	public void unreadableCsvGivesNoInstances() {
		// getDataFromCsv catches the IOException and returns empty data.
		assertTrue(entryPoint.getDataFromCsv(folder.getRoot() + "/missing.csv").getInstances().isEmpty());
	}

	@Test
	public void arffHoldsTheFirstAttributesAndEveryRow() throws IOException {
		String file = csv("id,a,b,c", "r1,1.0,2.0,3.0", "r2,4.0,5.0,6.0");
		File arff = new File(folder.getRoot(), "out.arff");
		// A limit of 2 keeps columns a and b and drops c.
		assertFalse(entryPoint.createArffFromCsv(file, arff.getPath(), 2).startsWith("ERROR"));
		List<String> lines = Files.readAllLines(arff.toPath());
		// The @relation line is skipped because it carries the temporary file's name.
		assertEquals(List.of("@attribute 'a' numeric", "@attribute 'b' numeric", "@data", "1.0,2.0", "4.0,5.0"),
				lines.subList(1, lines.size()));

		assertTrue(entryPoint.createArffFromCsv(folder.getRoot() + "/missing.csv", arff.getPath(), 2).startsWith("ERROR"));
		// Writing to a directory path fails, which gives the write ERROR.
		assertTrue(entryPoint.createArffFromCsv(file, folder.getRoot().getPath(), 2).startsWith("ERROR"));
	}
}
