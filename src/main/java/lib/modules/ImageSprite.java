/*
 * Cuts an image into a grid of equal cells and returns image views whose viewport shows one cell.
 * Each getter creates a new ImageView, so views handed out earlier keep their own viewport.
 */
package lib.modules;

import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

//implement image sprite animation
public class ImageSprite {
	// sprite image
	private Image image;

	// number of cells
	private int numCellX;
	private int numCellY;

	// each cell pixels
	private double cellWidth;
	private double cellHeight;

	// cell clips
	private final Rectangle2D[][] cellClips;

	// ImageView
	private ImageView imageView;
	
	public ImageSprite(Image image, int numCellX, int numCellY) {
		this.image = image;
		this.numCellX = numCellX;
		this.numCellY = numCellY;

		// For example a 64 by 32 image split 2 by 1 gives 32 by 32 cells.
		this.cellWidth = image.getWidth() / this.numCellX;
		this.cellHeight = image.getHeight() / this.numCellY;

		cellClips = new Rectangle2D[numCellX][numCellY];
		for(int i = 0; i < numCellX; i++) {
			for(int j = 0; j < numCellY; j++) {
				// Indexed [column][row] from zero; cell [1][0] starts at x = 32 in that example.
				cellClips[i][j] = new Rectangle2D(i * cellWidth, j * cellHeight, this.cellWidth, this.cellHeight);
			}
		}
	}

	protected ImageView getImageView() {
		this.imageView = new ImageView(this.image);
		
		return imageView;
	}
	
	public ImageView getStartImage() {
		getImageView();

		this.imageView.setViewport(cellClips[0][0]);
		
		return this.imageView;
	}

	public ImageView getSpriteImage(int column, int row) {
		getImageView();

		// Arguments are 1-based, so getSpriteImage(2, 1) shows cellClips[1][0]; values outside the
		// grid throw ArrayIndexOutOfBoundsException.
		imageView.setViewport(cellClips[column - 1][row - 1]);

		return imageView;
	}
}
