import moa.core.InstanceExample;

/** An instance taken from an AddStream together with the id it was queued under. */
public class IdInstanceExample {
	private final String id;
	private final InstanceExample instanceExample;

	public IdInstanceExample(String id, InstanceExample instanceExample) {
		this.id = id;
		this.instanceExample = instanceExample;
	}

	public String getIdAsString() {
		return id;
	}

	public InstanceExample getInstanceExample() {
		return instanceExample;
	}
}
