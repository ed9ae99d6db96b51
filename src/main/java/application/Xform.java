package application;

import javafx.scene.Group;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

/**
 * A Group that moves its children by the translation t, then turns them by ry, rx and rz.
 */
class Xform extends Group {
	Translate t = new Translate();
	Rotate rx = new Rotate(0, Rotate.X_AXIS);
	Rotate ry = new Rotate(0, Rotate.Y_AXIS);
	Rotate rz = new Rotate(0, Rotate.Z_AXIS);

	Xform() {
		getTransforms().addAll(t, ry, rx, rz);
	}

	void setRotateZ(double angle) {
		rz.setAngle(angle);
	}
}
