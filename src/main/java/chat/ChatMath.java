package chat;

//class for useful chat math - specifically a sine and cosine table
public class ChatMath {
	//constants
	//the size of the tables
	private static final int TABLE_SIZE = 3600;
	//the number of table entries per degree
	private static final int TABLE_SCALE = 10;
	//private lookup tables
	private static double[] sinTable = new double[TABLE_SIZE]; //the sine table
	private static double[] cosTable = new double[TABLE_SIZE]; //the cosine table
	//public constants
	public static final double DEG_TO_RAD = Math.PI/180;

	//initialize the tables
	static {
		for (int i=0;i<TABLE_SIZE;i++) {
			sinTable[i] = Double.MAX_VALUE;
			cosTable[i] = Double.MAX_VALUE;
		}
	}

	//sine method (angle is in degrees here)
	public static double sin(double angle) {
		//convert to index
		int index = (int)(angle*TABLE_SCALE);
		if (index < 0 || index >= TABLE_SIZE) {
			index = (index%TABLE_SIZE+TABLE_SIZE) % TABLE_SIZE;
		}
		//check for existing value
		if (sinTable[index] == Double.MAX_VALUE) {
			sinTable[index] = Math.sin(angle*DEG_TO_RAD);
		}
		//return the value
		return sinTable[index];
	}
	//cosine method (angle is in degrees here)
	public static double cos(double angle) {
		//convert to index
		int index = (int)(angle*TABLE_SCALE);
		if (index < 0 || index >= TABLE_SIZE) {
			index = (index%TABLE_SIZE+TABLE_SIZE) % TABLE_SIZE;
		}
		//check for existing value
		if (cosTable[index] == Double.MAX_VALUE) {
			cosTable[index] = Math.cos(angle*DEG_TO_RAD);
		}
		//return the value
		return cosTable[index];
	}
}
