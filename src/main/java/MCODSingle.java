import java.util.ArrayList;

import moa.clusterers.outliers.MCOD.MCOD;
import moa.clusterers.outliers.MCOD.MicroCluster;

/** MOA's MCOD outlier detector that also hands out the centres of its micro-clusters. */
public class MCODSingle extends MCOD {
	private static final long serialVersionUID = 1L;

	/** The centre of each current micro-cluster, as its values without the class value. */
	public ArrayList<double[]> getMicroClusterCentres() {
		ArrayList<double[]> centres = new ArrayList<double[]>();
		for (MicroCluster mc : setMC) {
			double[] centre = new double[mc.dimensions()];
			for (int i = 0; i < centre.length; i++) {
				centre[i] = mc.get(i);
			}
			centres.add(centre);
		}
		return centres;
	}
}
