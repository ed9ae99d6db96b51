/*
 * Draws a Block as a JavaFX 3D Box and animates its rolls. Rows map to X and columns to negative
 * Z, both shifted by half the grid size so the level is centered. Each Move method asks the Block
 * whether the roll is allowed, attaches a Rotate pivoting on an edge chosen by the current
 * orientation, plays a 0.3 s turn to 90 degrees, then updates the Block at once. When the turn
 * ends, myOnFinished swaps in a fresh unrotated box shaped for the new state and runs the caller's
 * callback.
 */
package application;

import java.util.List;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.paint.Material;
import javafx.scene.shape.Box;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.util.Duration;

class BlockView {
    /**
     * Half the grid extent in scene units; e.g. tileSize 50 and 6 rows give offX 150.
     */
    private double offZ, offX;
    private int tileSize;
    private Material material;
    private Group group;
    private Box box;
    private Block block;
    private Runnable onFinished;

    BlockView(List<String> level, Pos source, Pos target, int tileSize, Material material, Group group,
            Runnable onFinished) {
        this.block = new Block(level, source, target);
        this.tileSize = tileSize;
        this.material = material;
        this.group = group;
        this.onFinished = onFinished;
        int NR = level.size();
        int NC = level.get(0).length();
        offZ = this.tileSize * NC / 2.0;
        offX = this.tileSize * NR / 2.0;
        this.box = createBox(block.getPos(), 1, 2, 1);
        this.group.getChildren().add(this.box);

    }

    void SolutionFoundAnim() {
        // When solution is found, show animation where block shrinks
        Scale scale = new Scale(1.0, 1.0, 1.0, 0.0, -tileSize, 0);
        box.getTransforms().add(scale);
        Timeline timeline = new Timeline();
        timeline.getKeyFrames().add(new KeyFrame(Duration.seconds(1.0), new KeyValue(scale.xProperty(), 0),
                new KeyValue(scale.yProperty(), 0), new KeyValue(scale.zProperty(), 0)));
        timeline.setCycleCount(1);
        timeline.play();
    }

    boolean isBlockOnTarget() {
        return block.isBlockOnTarget(); // ask block class instead
    }

    void reset() {
        block.reset();
        // The old box's transforms go with it, and the new one starts unrotated at the source
        // cell.
        group.getChildren().remove(this.box); // recreate new box
        this.box = createBox(block.getPos(), 1, 2, 1);
        group.getChildren().add(this.box);
    }

    /**
     * Moves block right, if block is able to
     * @return true if it did move, false if not
     */
    boolean MoveRight() {
        if (!block.canMoveRight())
            return false;

        Rotate r;
        switch (block.getState()) {
        case STANDING:
            // The pivot sits where the box's face at local y = -half height meets its -Z face,
            // since a higher column means lower Z. The Y offset is -tileSize because the standing
            // box is two tiles tall.
            r = new Rotate(0, 0, -tileSize, -tileSize / 2, Rotate.X_AXIS.multiply(-1));
            break;
        case LYING_SAME_ROW:
            r = new Rotate(0, 0, -tileSize / 2, -tileSize, Rotate.X_AXIS.multiply(-1));
            break;
        default:
            r = new Rotate(0, 0, -tileSize / 2, -tileSize / 2, Rotate.X_AXIS.multiply(-1));
        }
        // The animation is set up before block.Right(), so the pivot comes from the old state, and
        // the new state is already in place when myOnFinished reads it.
        doAnim(r);
        block.Right();
        return true;
    }

    /**
     * Moves block left, if block is able to
     * @return true if it did move, false if not
     */
    boolean MoveLeft() {
        if (!block.canMoveLeft())
            return false;
        Rotate r;
        switch (block.getState()) {
        case STANDING:
            r = new Rotate(0, 0, -tileSize, tileSize / 2, Rotate.X_AXIS);
            break;
        case LYING_SAME_ROW:
            r = new Rotate(0, 0, -tileSize / 2, tileSize, Rotate.X_AXIS);
            break;
        default:
            r = new Rotate(0, 0, -tileSize / 2, tileSize / 2, Rotate.X_AXIS);
        }
        doAnim(r);
        block.Left();
        return true;
    }

    /**
     * Moves block up, if block is able to
     * @return true if it did move, false if not
     */
    boolean MoveUp() {
        if (!block.canMoveUp())
            return false;
        Rotate r;
        switch (block.getState()) {
        case STANDING:
            // Moving up lowers the row and so X, which puts the pivot on the -X face.
            r = new Rotate(0, -tileSize / 2, -tileSize, 0, Rotate.Z_AXIS);
            break;
        case LYING_SAME_ROW:
            r = new Rotate(0, -tileSize / 2, -tileSize / 2, 0, Rotate.Z_AXIS);
            break;
        default:
            r = new Rotate(0, -tileSize, -tileSize / 2, 0, Rotate.Z_AXIS);
        }
        doAnim(r);
        block.Up();
        return true;
    }

    /**
     * Moves block down, if block is able to
     * @return true if it did move, false if not
     */
    boolean MoveDown() {
        if (!block.canMoveDown())
            return false;
        Rotate r;
        switch (block.getState()) {
        case STANDING:
            r = new Rotate(0, tileSize / 2, -tileSize, 0, Rotate.Z_AXIS.multiply(-1));
            break;
        case LYING_SAME_ROW:
            r = new Rotate(0, tileSize / 2, -tileSize / 2, 0, Rotate.Z_AXIS.multiply(-1));
            break;
        default:
            r = new Rotate(0, tileSize, -tileSize / 2, 0, Rotate.Z_AXIS.multiply(-1));
        }
        doAnim(r);
        block.Down();
        return true;
    }

    private static final double STEP_DURATION = 0.3;
    /**
     * Box sizes follow the new state: 1x2x1 standing, 1x1x2 lying along a row (Z) and 2x1x1 lying
     * along a column (X).
     */
    private EventHandler<ActionEvent> myOnFinished = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            // replace the rotated box with one matching the block's new state
            Box createdBox;
            Box oldBox = box;
            if (block.isUp())
                createdBox = createBox(block.getPos(), 1, 2, 1);
            else if (block.isDownOnSameRow())
                createdBox = createBox(block.getPos(), 1, 1, 2);
            else
                createdBox = createBox(block.getPos(), 2, 1, 1);
            box = createdBox;
            group.getChildren().add(createdBox);
            group.getChildren().remove(oldBox);
            onFinished.run();
        }
    };

    private Box createBox(Pos pos, int w, int h, int d) {
        int r = pos.r; // position in tiles
        int c = pos.c;
        Box box = new Box(w * tileSize, h * tileSize, d * tileSize);
        box.setMaterial(material);
        // A Box is centered on its translation, so a box w tiles wide is shifted (w-1)*tileSize/2
        // to cover cells r..r+w-1; e.g. tileSize 50, offX 150, r 2 and w 2 give 100-150+25 = -25.
        // This is integer arithmetic and truncates for an odd tileSize.
        box.setTranslateX(tileSize * r - offX + (w - 1) * tileSize / 2);
        box.setTranslateZ(-tileSize * c + offZ - (d - 1) * tileSize / 2);
        // The Y offset is half the box height, tileSize/2 for h 1 and tileSize for h 2.
        box.setTranslateY(tileSize / 2 + (h - 1) * tileSize / 2);
        return box;
    }

    private void doAnim(Rotate rotate) {
        box.getTransforms().add(rotate);
        Timeline timeline = new Timeline();
        // Every roll has its own timeline but shares this handler, which reads the box and block
        // fields when it fires.
        timeline.onFinishedProperty().set(myOnFinished);
        timeline.getKeyFrames()
                .add(new KeyFrame(Duration.seconds(STEP_DURATION), new KeyValue(rotate.angleProperty(), 90)));
        timeline.setCycleCount(1);
        timeline.play();
    }

}
