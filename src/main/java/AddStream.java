/*
 * Turns rows that a caller queues into MOA instances. Rows wait in a first-in, first-out deque and
 * are converted only when taken, by appending the row's class value and binding the result to the
 * header. prepareForUse must run before rows are taken, since it builds that header and getHeader
 * gives null until then. The stream makes a single pass: taken rows are gone and restart is
 * refused.
 */
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import com.yahoo.labs.samoa.instances.Attribute;
import com.yahoo.labs.samoa.instances.DenseInstance;
import com.yahoo.labs.samoa.instances.Instance;
import com.yahoo.labs.samoa.instances.Instances;
import com.yahoo.labs.samoa.instances.InstancesHeader;

import moa.core.InstanceExample;
import moa.core.ObjectRepository;
import moa.options.AbstractOptionHandler;
import moa.streams.InstanceStream;
import moa.tasks.TaskMonitor;

/**
 * A MOA instance stream that the caller fills: instances are queued with addInstance and taken
 * oldest first. The header has one numeric attribute per name and then the class attribute.
 */
public class AddStream extends AbstractOptionHandler implements InstanceStream {
	private static final long serialVersionUID = 1L;

	private final ArrayList<String> attributeNames;
	/**
	 * Holds every added row in memory until it is taken, oldest first.
	 */
	private final ArrayDeque<AddStreamInstance> queue = new ArrayDeque<AddStreamInstance>();
	private InstancesHeader header;

	public AddStream(ArrayList<String> attributeNames) {
		this.attributeNames = attributeNames;
	}

	@Override
	protected void prepareForUseImpl(TaskMonitor monitor, ObjectRepository repository) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (String name : attributeNames) {
			attributes.add(new Attribute(name));
		}
		attributes.add(new Attribute("class"));
		header = new InstancesHeader(new Instances("AddStream", attributes, 0));
		// The class attribute is added last, so its index equals the number of names; names a and
		// b give class index 2.
		header.setClassIndex(attributes.size() - 1);
	}

	public void addInstance(AddStreamInstance instance) {
		queue.add(instance);
	}

	/**
	 * The labels stay on the queued row only; the header still comes from the names given to the
	 * constructor.
	 */
	public void addInstance(String id, ArrayList<Double> values, ArrayList<String> labels) {
		double[] data = new double[values.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = values.get(i);
		}
		addInstance(new AddStreamInstance(id, data, labels.toArray(new String[0])));
	}

	@Override
	public InstancesHeader getHeader() {
		return header;
	}

	@Override
	public long estimatedRemainingInstances() {
		// This count is exact, because every remaining row sits in the deque.
		return queue.size();
	}

	@Override
	public boolean hasMoreInstances() {
		return !queue.isEmpty();
	}

	@Override
	public InstanceExample nextInstance() {
		// ArrayDeque.remove throws NoSuchElementException on an empty queue, while nextIdInstance
		// returns null instead.
		return toExample(queue.remove());
	}

	public IdInstanceExample nextIdInstance() {
		AddStreamInstance next = queue.poll();
		return next == null ? null : new IdInstanceExample(next.getId(), toExample(next));
	}

	private InstanceExample toExample(AddStreamInstance next) {
		double[] values = next.getValues();
		// One extra slot holds the class value, so values [v0, v1] become [v0, v1, class].
		double[] data = new double[values.length + 1];
		System.arraycopy(values, 0, data, 0, values.length);
		data[values.length] = next.getClassValue();
		// Each instance gets weight 1.0.
		Instance instance = new DenseInstance(1.0, data);
		instance.setDataset(header);
		return new InstanceExample(instance);
	}

	@Override
	public boolean isRestartable() {
		return false;
	}

	@Override
	public void restart() {
		throw new UnsupportedOperationException("An AddStream can't be restarted");
	}

	@Override
	public void getDescription(StringBuilder sb, int indent) {
		sb.append("AddStream of ").append(queue.size()).append(" queued instances");
	}
}
