package unnamed;

public class PositionedSprite extends UiComponent {

    public PositionedSprite() {

    }

    public PositionedSprite(int x, int y, int width, int height) {
        super(x, y, width, height);

    }

    /**
     * Builds the target transform from the parent less the camera position, then moves it to the
     * centre of this component plus its own position.
     */
    public void setBounds(Matrix parent, Matrix target) {
        target.copyFrom(parent);
        target.translate(-this.getPositionX(), -this.getPositionY(), -this.getPositionZ());
        target.offset(this.width >> 1, this.height >> 1);
        target.offset(this.x, this.y + target.y);
    }
}
