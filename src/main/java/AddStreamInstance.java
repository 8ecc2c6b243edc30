import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row to be queued on an AddStream: an id, the attribute values, a class value and the
 * attribute labels the values came with.
 */
public class AddStreamInstance {
	private final String id;
	private final double[] values;
	private final double classValue;
	private final String[] attributeLabels;

	public AddStreamInstance(String id, double[] values) {
		this(id, values, 0, new String[0]);
	}

	public AddStreamInstance(String id, double[] values, double classValue) {
		this(id, values, classValue, new String[0]);
	}

	public AddStreamInstance(String id, double[] values, String[] labels) {
		this(id, values, 0, labels);
	}

	private AddStreamInstance(String id, double[] values, double classValue, String[] labels) {
		this.id = id;
		this.values = values;
		this.classValue = classValue;
		this.attributeLabels = labels;
	}

	public String getId() {
		return id;
	}

	public double[] getValues() {
		return values;
	}

	public double getClassValue() {
		return classValue;
	}

	public ArrayList<String> getAttributeLabelsAsList() {
		return new ArrayList<String>(Arrays.asList(attributeLabels));
	}

	@Override
	public String toString() {
		return id + " " + Arrays.toString(values);
	}
}
