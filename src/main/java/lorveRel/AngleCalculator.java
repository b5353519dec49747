package lorveRel;

public class AngleCalculator {

	/**
	 * The angle of (x, y) seen from (cx, cy), in degrees clockwise from straight up, 0 to 360.
	 * Screen y grows downwards, so up-right at equal distances gives 45.
	 */
	public static double getAngleFromCenter(int cx, int cy, int x, int y) {
		double angle = Math.toDegrees(Math.atan2(x - cx, cy - y));
		return angle < 0 ? angle + 360 : angle;
	}
}
