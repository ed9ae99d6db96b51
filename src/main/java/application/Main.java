/*
 * Draws a grid level as 3D tiles and moves a block over it. With one file argument the arrow keys
 * move the block (game mode). With two, a string of R, L, U and D moves read from the second file
 * is replayed. start reads the files, builds the camera rig and board, and wires the key and mouse
 * handlers. Keys start moves through doMove, which sets running; onFinished, handed to BlockView,
 * clears it and can chain the next move. The key handler and that callback share the solution
 * string, solPos, continuousMode, isValidSolution and running.
 */
package application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.DepthTest;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.stage.Stage;

import javax.sound.sampled.LineUnavailableException;

public class Main extends Application {
	final Group root = new Group();
	final PerspectiveCamera camera = new PerspectiveCamera(true);
	/**
	 * Nested rig linked by buildCamera: cameraXform carries the orbit rotations rx and ry,
	 * cameraXform2 the pan translation t, and cameraXform3 holds the camera turned 180 degrees
	 * about Z.
	 */
	final Xform cameraXform = new Xform();
	final Xform cameraXform2 = new Xform();
	final Xform cameraXform3 = new Xform();
	private static final double CAMERA_INITIAL_DISTANCE = -700;
	private static final double CAMERA_INITIAL_X_ANGLE = 30.0;
	private static final double CAMERA_INITIAL_Y_ANGLE = 300.0;
	private static final double CAMERA_NEAR_CLIP = 0.1;
	private static final double CAMERA_FAR_CLIP = 10000.0;
	private static final double MOUSE_SPEED = 0.1;
	private static final double ROTATION_SPEED = 2.0;
	private static final double TRACK_SPEED = 0.3;

	/**
	 * Scene coordinates of the last two mouse events; each drag shifts the current position into
	 * the old one, so deltas are per event, not measured since the press.
	 */
	double mousePosX;
	double mousePosY;
	double mouseOldX;
	double mouseOldY;
	double mouseDeltaX;
	double mouseDeltaY;
	private static final int TILE_SIZE = 40;
	private static final int TILE_DEPTH = 10;

	BlockView block;
	/**
	 * Grid row and column of the 'S' and 'T' cells, set by buildBoard; they stay at 0,0 if the
	 * level has no such cell.
	 */
	Pos source = new Pos(0, 0);
	Pos target = new Pos(0, 0);
	List<String> level;
	/**
	 * Moves to replay, empty in game mode. solPos indexes the next move, so after doNextMove the
	 * move just tried sits at solPos - 1, which the error messages print.
	 */
	String sol;
	int solPos = 0;
	/**
	 * continuousMode lets onFinished chain moves; isValidSolution, once cleared by a refused move,
	 * blocks SPACE and ENTER until ESCAPE; running is true while a move is under way and gates
	 * every key that starts one.
	 */
	boolean continuousMode = false;
	boolean isValidSolution = true;
	boolean running = false;
	
	/**
	 * Runs after a move. In continuous mode with moves left it starts the next one. Otherwise,
	 * once a loaded solution is used up, it reports whether the block rests on the target. The
	 * last check serves game mode, where sol is empty.
	 */
	private Runnable onFinished = new Runnable() {
		@Override
		public void run() {
			running = false;
			// continue playing
			if (continuousMode && hasNextMove()) {
				if (!doNextMove()) {
					isValidSolution = false;
					System.out.println("\n<ERROR: Invalid movement: '" + sol.charAt(solPos - 1) + "'>");
				}
			}
			// end of current solution
			else {
				if (sol.length() > 0 && !hasNextMove()) {
					// check if block is on target
					if (block.isBlockOnTarget()) {
						System.out.println("\n<Level solved>");
						block.SolutionFoundAnim();
					}
					else
						System.out.println("\n<ERROR: INVALID SOLUTION>");
				}
			}
			// game mode
			if (sol.length() == 0 && block.isBlockOnTarget()) {
				block.SolutionFoundAnim();
				System.out.println("\n<Level solved>");
			}
		}

	};

	private boolean hasNextMove() {
		return solPos < sol.length();
	}

	private boolean doNextMove() {
		if (!hasNextMove()) {
			System.out.println("\n<ERROR: There are no more movements>");
			// Nothing is left to play, which is no invalid move.
			return true;
		}
		boolean moved = doMove(sol.charAt(solPos));
		solPos += 1;
		return moved;
	}

	/**
	 * Any letter other than R, L, U or D leaves moved false. A refused move clears running at once
	 * so keys are not locked out, then beeps; Beep's exceptions are swallowed so a missing audio
	 * line does not stop play.
	 */
	private boolean doMove(char move) {
		running = true;
		boolean moved = false;
		switch (move) {
		case 'R':
			if (block.MoveRight())
				moved = true;
			break;
		case 'L':
			if (block.MoveLeft())
				moved = true;
			break;
		case 'U':
			if (block.MoveUp())
				moved = true;
			break;
		case 'D':
			if (block.MoveDown())
				moved = true;
			break;
		}
		if (moved)
			System.out.print(move);
		else {
			running = false;
			try {
				Beep.beep(750, 200);
			} catch (InterruptedException | LineUnavailableException e) {
			}
		}
		return moved;
	}

	private void buildCamera() {
		root.getChildren().add(cameraXform);
		cameraXform.getChildren().add(cameraXform2);
		cameraXform2.getChildren().add(cameraXform3);
		cameraXform3.getChildren().add(camera);
		cameraXform3.setRotateZ(180.0);

		camera.setNearClip(CAMERA_NEAR_CLIP);
		camera.setFarClip(CAMERA_FAR_CLIP);
		camera.setTranslateZ(CAMERA_INITIAL_DISTANCE);
		cameraXform.ry.setAngle(CAMERA_INITIAL_Y_ANGLE);
		cameraXform.rx.setAngle(CAMERA_INITIAL_X_ANGLE);
	}

	private void handleMouse(Scene scene, final Node root) {
		scene.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				mousePosX = me.getSceneX();
				mousePosY = me.getSceneY();
				mouseOldX = me.getSceneX();
				mouseOldY = me.getSceneY();
			}
		});
		scene.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				mouseOldX = mousePosX;
				mouseOldY = mousePosY;
				mousePosX = me.getSceneX();
				mousePosY = me.getSceneY();
				mouseDeltaX = (mousePosX - mouseOldX);
				mouseDeltaY = (mousePosY - mouseOldY);

				double modifier = 1.0;

				// Either modifier multiplies the step by 10, but rotation runs only with neither
				// held, so it always uses 1. A 10-pixel drag rotates 10 * 0.1 * 2 = 2 degrees,
				// pans 10 * 0.1 * 10 * 0.3 = 3 units with Shift, or moves the camera 10 units
				// along Z with Ctrl.
				if (me.isControlDown() || me.isShiftDown()) {
					modifier = 10.0;
				}

				if (!me.isControlDown() && !me.isShiftDown() && me.isPrimaryButtonDown()) {
					cameraXform.ry.setAngle(
							cameraXform.ry.getAngle() - mouseDeltaX * MOUSE_SPEED * modifier * ROTATION_SPEED);
					cameraXform.rx.setAngle(
							cameraXform.rx.getAngle() + mouseDeltaY * MOUSE_SPEED * modifier * ROTATION_SPEED);
				} else if (me.isControlDown() && me.isPrimaryButtonDown()) {
					double z = camera.getTranslateZ();
					double newZ = z + mouseDeltaX * MOUSE_SPEED * modifier;
					camera.setTranslateZ(newZ);
				} else if (me.isShiftDown() && me.isPrimaryButtonDown()) {
					cameraXform2.t.setX(cameraXform2.t.getX() + mouseDeltaX * MOUSE_SPEED * modifier * TRACK_SPEED);
					cameraXform2.t.setY(cameraXform2.t.getY() + mouseDeltaY * MOUSE_SPEED * modifier * TRACK_SPEED);
				}
			}
		});
	}

	private void handleKeyboard(Scene scene, final Node root) {
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				switch (event.getCode()) {
				case Z:
					// Z restores the pan, distance and angles that buildCamera set.
					cameraXform2.t.setX(0.0);
					cameraXform2.t.setY(0.0);
					camera.setTranslateZ(CAMERA_INITIAL_DISTANCE);
					cameraXform.ry.setAngle(CAMERA_INITIAL_Y_ANGLE);
					cameraXform.rx.setAngle(CAMERA_INITIAL_X_ANGLE);
					break;
				case SPACE:
					// Steps one move and leaves continuous mode; ignored in game mode, during a
					// move, or after a refused move.
					if (sol.length() > 0 && !running && isValidSolution) {
						continuousMode = false;
						if (!doNextMove()) {
							isValidSolution = false;
							System.out.println("\n<ERROR: Invalid movement: '" + sol.charAt(solPos - 1) + "'>");
						}
					}
					break;
				case ENTER:
					if (sol.length() > 0 && !running && isValidSolution) {
						// Same checks as SPACE, but onFinished keeps playing until the moves run
						// out or one is refused.
						continuousMode = true;
						if (!doNextMove()) {
							isValidSolution = false;
							System.out.println("\n<ERROR: Invalid movement: '" + sol.charAt(solPos - 1) + "'>");
						}

					}
					break;
				case ESCAPE:
					// Rewinds the replay to the first move and clears the error flag before
					// block.reset().
					continuousMode = false;
					isValidSolution = true;
					solPos = 0;
					System.out.println("<RESET>");
					block.reset();
					break;
				case RIGHT:
					// Arrow keys drive the block only in game mode, and stop once it is on the
					// target or while a move runs.
					if (sol.length() > 0 || block.isBlockOnTarget() || running)
						return;
					doMove('R');
					break;
				case LEFT:
					if (sol.length() > 0 || block.isBlockOnTarget() || running)
						return;
					doMove('L');
					break;
				case UP:
					if (sol.length() > 0 || block.isBlockOnTarget() || running)
						return;
					doMove('U');
					break;
				case DOWN:
					if (sol.length() > 0 || block.isBlockOnTarget() || running)
						return;
					doMove('D');
					break;
				default:
					break;
				}
			}
		});
	}

	private void buildBoard() {
		PhongMaterial aquaMaterial = new PhongMaterial();
		aquaMaterial.setDiffuseColor(Color.AQUA);
		aquaMaterial.setSpecularColor(Color.LIGHTBLUE);
		PhongMaterial whiteMaterial = new PhongMaterial();
		whiteMaterial.setDiffuseColor(Color.WHITE);
		whiteMaterial.setSpecularColor(Color.LIGHTBLUE);
		int m = level.size();
		// The column count comes from the first row only; every row must be at least that long or
		// charAt throws. Cells marked '-' get no tile.
		int n = level.get(0).length();
		double zDist = TILE_SIZE * n / 2.0;
		// For m = 3 rows, xDist = 60, so row 0 sits at X = -60 and row 2 at X = 20.
		double xDist = TILE_SIZE * m / 2.0;
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				if (level.get(i).charAt(j) != '-') {
					// Tiles are 36 wide on a 40-unit grid, leaving a 4-unit gap between
					// neighbours.
					Box box = new Box(TILE_SIZE - 4, TILE_DEPTH, TILE_SIZE - 4);
					box.setMaterial(whiteMaterial);
					// If several cells carry S or T, the last one in row order wins; T tiles are
					// also drawn aqua.
					if (level.get(i).charAt(j) == 'S')
						source = new Pos(i, j);
					if (level.get(i).charAt(j) == 'T') {
						target = new Pos(i, j);
						box.setMaterial(aquaMaterial);
					}
					// Rows map to X and columns to negative Z, centred on the origin. For n = 5,
					// `zDist` = 100, so column 0 sits at Z = 100 and column 4 at Z = -60.
					box.setTranslateX(i * TILE_SIZE - xDist);
					box.setTranslateZ(-j * TILE_SIZE + zDist);
					// Shifting by half the depth makes each tile span Y from -10 to 0.
					box.setTranslateY(-TILE_DEPTH * 0.5);
					root.getChildren().add(box);
				}
			}
		}
		// Built after the loop so it receives the final source and target.
		block = new BlockView(level, source, target, TILE_SIZE, aquaMaterial, root, onFinished);
	}

	@Override
	public void start(Stage primaryStage) {
		List<String> raw = getParameters().getRaw();
		if (raw.size() == 2) {
			String levelFilename = raw.get(0);
			String solutionName = raw.get(1);
			try {
				level = Files.readAllLines(Paths.get(levelFilename));
			} catch (IOException e1) {
				System.out.println(e1);
				// System.exit ends the process at once, so start never goes on to build a board
				// without a level.
				Platform.exit();
				System.exit(0);
			}
			try {
				// Trimming allows surrounding whitespace and a trailing newline, but any other
				// character fails: for "RRX" the stripped string is "X", length 1, so it throws. A
				// file empty after trimming leaves sol empty, and the program runs in game mode.
				sol = new String(Files.readAllBytes(Paths.get(solutionName))).trim();
				solPos = 0;
				if (sol.replaceAll("[RLUD]", "").length() > 0)
					throw new IllegalArgumentException(
							"Invalid char in solution file (valid chars are only 'R','L','U' and 'D')");
			} catch (Exception e) {
				System.out.println(e);
				Platform.exit();
				System.exit(0);
			}
		} else if (raw.size() == 1) {
			String levelFilename = raw.get(0);
			try {
				level = Files.readAllLines(Paths.get(levelFilename));
			} catch (IOException e1) {
				System.out.println(e1);
				Platform.exit();
				System.exit(0);
			}
			sol = "";
		} else {
			System.out.println("Use:\n\tjava -jar BrickerViewer.jar <problem-filename.txt> <solution-filename.txt>");
			System.out.println("Example:\n\tjava -jar BrickerViewer.jar level1.txt solution1.txt");
			Platform.exit();
			System.exit(0);
		}

		root.setDepthTest(DepthTest.ENABLE);

		buildCamera();
		buildBoard();
		Scene scene = new Scene(root, 800, 600, true);
		scene.setFill(Color.BLACK);
		handleKeyboard(scene, root);
		handleMouse(scene, root);

		// The mode depends only on whether sol is empty.
		if (sol.length() == 0)
			primaryStage.setTitle("Bricker - Game Mode (Keys: LEFT,RIGTH,UP,DOWN,ESCAPE)");
		else
			primaryStage.setTitle("Bricker - Solution Viewer Mode (Keys: RETURN,SPACE,ESCAPE)");
		primaryStage.setScene(scene);
		primaryStage.show();

		scene.setCamera(camera);
	}

	public static void main(String[] args) {
		// AWT serves only Beep's Swing timer. Started with a display, its X11 toolkit runs beside
		// JavaFX's and the process crashes soon after the first beep.
		System.setProperty("java.awt.headless", "true");
		launch(args);
	}
}
