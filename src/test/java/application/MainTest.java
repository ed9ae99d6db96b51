/*
 * Tests Main end to end by starting it under TestFX with a level file and an optional solution
 * file, capturing what it prints to System.out. Key and mouse events go straight to the scene, and
 * each one waits until the app stops running playback before the next assertion. The start-error
 * test instead launches a separate JVM, because those errors end the program.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts Main with its arguments as a user does and drives it through the handlers of its scene.
 * A refused move beeps: without a sound card, ALSA_CONFIG_PATH must point at stubs/asound.conf.
 */
class MainTest {
	static final String LEVEL = "ooooooo\nSoo-ooT\nooooooo\n";
	@TempDir
	Path dir;
	Main app;
	Stage stage;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final PrintStream systemOut = System.out;

	String[] files(String level, String solution) throws Exception {
		Path levelFile = Files.writeString(dir.resolve("level.txt"), level);
		if (solution == null)
			return new String[] { levelFile.toString() };
		return new String[] { levelFile.toString(), Files.writeString(dir.resolve("solution.txt"), solution).toString() };
	}

	void start(String level, String solution) throws Exception {
		// Sets up the JavaFX toolkit and the stage the application is started into; fire later
		// sends events to this stage's scene.
		stage = FxToolkit.registerPrimaryStage();
		// Output is redirected before the app starts, and autoflush makes each print show up in
		// the buffer at once.
		System.setOut(new PrintStream(out, true));
		app = (Main) FxToolkit.setupApplication(Main.class, files(level, solution));
	}

	@AfterEach
	void stop() throws Exception {
		System.setOut(systemOut);
		if (app != null)
			FxToolkit.cleanupApplication(app);
	}

	String printed() {
		// Turns platform line separators into "\n" so the expected strings also match on Windows.
		return out.toString().replace(System.lineSeparator(), "\n");
	}

	void fire(Event event) throws Exception {
		// The event is fired on the FX thread and get() waits for it. Then app.running is polled
		// on the same thread until Enter playback finishes.
		WaitForAsyncUtils.asyncFx(() -> Event.fireEvent(stage.getScene(), event)).get();
		while (WaitForAsyncUtils.asyncFx(() -> app.running).get())
			Thread.sleep(20);
	}

	void press(KeyCode... codes) throws Exception {
		for (KeyCode code : codes)
			fire(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false));
	}

	void drag(boolean shift, boolean control) throws Exception {
		// A primary-button press at (100,100) and a drag to (130,120) give a 30 by 20 pixel move
		// with the given Shift and Control flags.
		fire(new MouseEvent(MouseEvent.MOUSE_PRESSED, 100, 100, 100, 100, MouseButton.PRIMARY, 1, shift, control, false,
				false, true, false, false, false, false, false, null));
		fire(new MouseEvent(MouseEvent.MOUSE_DRAGGED, 130, 120, 130, 120, MouseButton.PRIMARY, 1, shift, control, false,
				false, true, false, false, false, false, false, null));
	}

	@Test
	void gameModeRollsTheBlockWithArrowsUntilSolved() throws Exception {
		start(LEVEL, null);
		long before = System.nanoTime();
		press(KeyCode.LEFT);
		// A refused move is not printed and holds the handler for the length of the beep.
		assertTrue(System.nanoTime() - before >= 200_000_000L, "a refused move beeps for 200 ms");
		assertEquals("", printed());
		// From S at (1,0): R lies on (1,1)-(1,2), U on (0,1)-(0,2), R stands at (0,3) to pass over
		// the hole at (1,3), then R, D and R end standing on T at (1,6).
		press(KeyCode.RIGHT, KeyCode.UP, KeyCode.RIGHT, KeyCode.RIGHT, KeyCode.DOWN, KeyCode.RIGHT);
		assertEquals("RURRDR\n<Level solved>\n", printed());
		assertTrue(app.block.isBlockOnTarget());
		// Once the level is solved, further keys print nothing.
		press(KeyCode.LEFT, KeyCode.UP);
		assertEquals("RURRDR\n<Level solved>\n", printed());
	}

	@Test
	void spacePlaysOneMoveAndJudgesTheSolutionAtItsEnd() throws Exception {
		start(LEVEL, "RURRDR\n");
		press(KeyCode.SPACE);
		assertEquals("R", printed());
		press(KeyCode.SPACE, KeyCode.SPACE, KeyCode.SPACE, KeyCode.SPACE, KeyCode.SPACE);
		assertEquals("RURRDR\n<Level solved>\n", printed());
		// Restores System.out and closes the first app, and the reset clears its output so the
		// second run is judged alone.
		stop();
		out.reset();
		// Both moves are legal but leave the block off T, so the end of the solution is reported
		// as invalid.
		start(LEVEL, "RU");
		press(KeyCode.SPACE, KeyCode.SPACE);
		assertEquals("RU\n<ERROR: INVALID SOLUTION>\n", printed());
	}

	@Test
	void enterStopsAtARefusedMoveAndBlocksUntilEscape() throws Exception {
		// After the first R the block lies on (1,1)-(1,2), so the second R would stand it on the
		// hole at (1,3) and is refused.
		start(LEVEL, "RRL");
		press(KeyCode.ENTER);
		assertEquals("R\n<ERROR: Invalid movement: 'R'>\n", printed());
		press(KeyCode.SPACE, KeyCode.ENTER);
		assertEquals("R\n<ERROR: Invalid movement: 'R'>\n", printed());
		// Escape clears the error, so Space again plays the first move from the start.
		press(KeyCode.ESCAPE, KeyCode.SPACE);
		assertTrue(printed().endsWith("<RESET>\nR"));
	}

	@Test
	void escapeResetsTheBlockAndTheSolution() throws Exception {
		start(LEVEL, "RURRDR");
		press(KeyCode.SPACE, KeyCode.SPACE, KeyCode.ESCAPE);
		assertEquals("RU<RESET>\n", printed());
		assertEquals(0, app.solPos);
		press(KeyCode.ENTER);
		assertEquals("RU<RESET>\nRURRDR\n<Level solved>\n", printed());
	}

	@Test
	void dragsMoveTheCameraAndZRestoresIt() throws Exception {
		start(LEVEL, null);
		// A plain drag turns the camera, a Control drag changes its Z distance, and a Shift drag
		// pans it. Z brings back 300, 30, -700 and 0.
		drag(false, false);
		assertNotEquals(300.0, app.cameraXform.ry.getAngle());
		assertNotEquals(30.0, app.cameraXform.rx.getAngle());
		drag(false, true);
		assertNotEquals(-700.0, app.camera.getTranslateZ());
		drag(true, false);
		assertNotEquals(0.0, app.cameraXform2.t.getX());
		press(KeyCode.Z);
		assertEquals(300.0, app.cameraXform.ry.getAngle());
		assertEquals(30.0, app.cameraXform.rx.getAngle());
		assertEquals(-700.0, app.camera.getTranslateZ());
		assertEquals(0.0, app.cameraXform2.t.getX());
		assertEquals(0.0, app.cameraXform2.t.getY());
	}

	String run(String... args) throws Exception {
		List<String> modules = new ArrayList<>();
		// Takes the JavaFX jars from the test class path so the child JVM can put them on its
		// module path.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			if (entry.contains("javafx-"))
				modules.add(entry);
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--module-path", String.join(File.pathSeparator, modules), "--add-modules", "javafx.graphics", "-cp",
				Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
				"application.Main"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		// The child must exit with status 0 even when it prints a start error.
		assertEquals(0, process.waitFor());
		return output;
	}

	@Test
	void startErrorsArePrintedAndEndTheProgram() throws Exception {
		assertTrue(run().contains("Use:\n\tjava -jar BrickerViewer.jar <problem-filename.txt> <solution-filename.txt>"));
		assertTrue(run(files(LEVEL, "RUX")).contains("java.lang.IllegalArgumentException: Invalid char in solution file"));
		assertTrue(run(dir.resolve("missing.txt").toString()).contains("java.nio.file.NoSuchFileException"));
	}
}
