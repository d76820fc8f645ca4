/*
 * Draws a first-person 3D view of the current chat room onto an AWT canvas, using two off-screen
 * images. The constructor builds a fixed world of floor, alternating floor tiles, four corner
 * cubes and four wall quads. When the room changes, paint loads that room's textures. It
 * re-projects the world into sceneBuffer only when the viewer, canvas size or room changed. Each
 * paint then copies sceneBuffer into frameBuffer, draws the visible users over it from far to
 * near, adds the room name and copies the result to the screen. The last* fields carry the
 * previous frame's state from one paint to the next.
 */
package chat;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class ViewCanvas extends Canvas implements Runnable {
	
	private static final int WALL_HEIGHT = 30;	
	private static final double TILE_SIZE = 7.5;
	private static final double MARGIN = 7.5;
	/**
	 * Cells needed to cover the room plus MARGIN on both sides, truncated; for a room width of 300
	 * this is (300 + 15) / 7.5 = 42 columns.
	 */
	private static final int TILE_COLUMNS = (int)((ChatRepository.roomSize.width + MARGIN * 2) / TILE_SIZE);
	private static final int TILE_ROWS = (int)((ChatRepository.roomSize.height + MARGIN * 2) / TILE_SIZE);
	
	/**
	 * Receives the full composed frame on every paint before it is copied to the screen.
	 */
	private Image frameBuffer;
	/**
	 * Holds the last rendered static world, reused unchanged while nothing in the change test of
	 * paint differs.
	 */
	private Image sceneBuffer;
	
	private ChatApplet applet;
	
	private Object3D scene;
	private Light light;
	private Plane3D[] planes;
	
	private Texture3D texture;
	
	private Texture3D[] wallTextures = new Texture3D[4];
	private Texture3D[] labelTextures = new Texture3D[2];
	
	/**
	 * Only the cells chosen by the alternation in the constructor are filled; the rest stay null,
	 * and the texture loop in paint skips them.
	 */
	private Texture3D[][] tiles = new Texture3D[TILE_COLUMNS][TILE_ROWS];
	private Polygon3D floor;
	
	/**
	 * The -1 starting values make the first paint load textures and render the world, as long as
	 * the real ids, positions and sizes differ from -1.
	 */
	private int lastUserId = -1;
	private int lastRoomId = -1;
	private int lastX = -1, lastY = -1;
	private int lastHeading = -1;
	private int lastWidth = -1;
	private int lastHeight = -1;
	
	/**
	 * World after view transform, clipping, projection and sorting, kept from the last re-render.
	 */
	private Object3D renderedScene;
	
	public ViewCanvas(ChatApplet applet) {
		this.applet = applet;
		scene = new Object3D();

		light = new Light();
		planes = new Plane3D[5];
		planes[0] = new Plane3D();
		planes[0].normal = new Vertex3D(0, 0, 1);
		// planes[0] is the one plane paint clips against: normal along +z at distance 2 in view
		// space.
		planes[0].distance = 2;

		light = new Light(-2, 2, -2);
		
		// Floor quad at y = 0 covering the room plus MARGIN on every side; the room's height runs
		// along z.
		floor = new Polygon3D();
		floor.addVertex(new Vertex3D(-MARGIN, 0, -MARGIN));
		floor.addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, -MARGIN));
		floor.addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, ChatRepository.roomSize.height + MARGIN));
		floor.addVertex(new Vertex3D(-MARGIN, 0, ChatRepository.roomSize.height + MARGIN));
		floor.normal = new Vertex3D(0, 1, 0);
		floor.color = Color.white;
		scene.add(floor);

		{
			// every other floor cell gets its own textured tile
			boolean bTile = true;
			double px = -MARGIN;
	        // bTile flips after every cell and, when TILE_COLUMNS is even, once more after each
	        // column, so that column starts on the other phase.
	        for (int x = 0; x < TILE_COLUMNS; x++) {
	        	double py = -MARGIN;
				for (int y = 0; y < TILE_ROWS; y++) {
					if (bTile) {
						tiles[x][y] = new Texture3D();
						// y is Double.MIN_VALUE, the smallest positive double, so the tiles sit a
						// hair above the floor quad at y = 0 instead of exactly on it.
						tiles[x][y].addVertex(new Vertex3D(px, Double.MIN_VALUE, py));
						tiles[x][y].addVertex(new Vertex3D(px + TILE_SIZE, Double.MIN_VALUE, py));
						tiles[x][y].addVertex(new Vertex3D(px + TILE_SIZE, Double.MIN_VALUE, py + TILE_SIZE));
						tiles[x][y].addVertex(new Vertex3D(px, Double.MIN_VALUE, py + TILE_SIZE));
						tiles[x][y].normal = new Vertex3D(0,1,0);
						scene.add(tiles[x][y]);
					}
					bTile = !bTile;
					py += TILE_SIZE;
				}
				px += TILE_SIZE;
				if (TILE_COLUMNS % 2 == 0)
					bTile = !bTile;
			}
		}
		
		
		Cube3D cube;
		// Each cube fills the MARGIN square outside one room corner, from the floor up to
		// WALL_HEIGHT.
		cube = new Cube3D(new Vertex3D(-MARGIN, 0, -MARGIN), new Vertex3D(0, WALL_HEIGHT, 0), Color.red);
		scene.add(cube);
		cube = new Cube3D(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, ChatRepository.roomSize.height + MARGIN), new Vertex3D(ChatRepository.roomSize.width, WALL_HEIGHT, ChatRepository.roomSize.height), Color.blue);
		scene.add(cube);
		cube = new Cube3D(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, -MARGIN), new Vertex3D(ChatRepository.roomSize.width, WALL_HEIGHT, 0), Color.yellow);
		scene.add(cube);
		cube = new Cube3D(new Vertex3D(-MARGIN, 0, ChatRepository.roomSize.height + MARGIN), new Vertex3D(0, WALL_HEIGHT, ChatRepository.roomSize.height), Color.green);
		scene.add(cube);
		
		// Four textured wall quads stand on the outer edges at -MARGIN or size + MARGIN, each with
		// its normal pointing into the room; paint assigns their images.
		wallTextures[0] = new Texture3D();
		wallTextures[0].addVertex(new Vertex3D(-MARGIN, WALL_HEIGHT, -MARGIN));
		wallTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, WALL_HEIGHT, -MARGIN));
		wallTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, -MARGIN));
		wallTextures[0].addVertex(new Vertex3D(-MARGIN, 0, -MARGIN));
		wallTextures[0].normal = new Vertex3D(0,0,1);
		scene.add(wallTextures[0]);
		wallTextures[1] = new Texture3D();
		wallTextures[1].addVertex(new Vertex3D(-MARGIN, WALL_HEIGHT, ChatRepository.roomSize.height + MARGIN));
		wallTextures[1].addVertex(new Vertex3D(-MARGIN, WALL_HEIGHT, -MARGIN));
		wallTextures[1].addVertex(new Vertex3D(-MARGIN, 0, -MARGIN));
		wallTextures[1].addVertex(new Vertex3D(-MARGIN, 0, ChatRepository.roomSize.height + MARGIN));
		wallTextures[1].normal = new Vertex3D(1,0,0);
		scene.add(wallTextures[1]);
		wallTextures[2] = new Texture3D();
		wallTextures[2].addVertex(new Vertex3D(-MARGIN, WALL_HEIGHT, ChatRepository.roomSize.height + MARGIN));
		wallTextures[2].addVertex(new Vertex3D(ChatRepository.roomSize.width, WALL_HEIGHT, ChatRepository.roomSize.height + MARGIN));
		wallTextures[2].addVertex(new Vertex3D(ChatRepository.roomSize.width, 0, ChatRepository.roomSize.height + MARGIN));
		wallTextures[2].addVertex(new Vertex3D(-MARGIN, 0, ChatRepository.roomSize.height + MARGIN));
		wallTextures[2].normal = new Vertex3D(0,0,-1);
		scene.add(wallTextures[2]);
		wallTextures[3] = new Texture3D();
		wallTextures[3].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, WALL_HEIGHT, -MARGIN));
		wallTextures[3].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, WALL_HEIGHT, ChatRepository.roomSize.height + MARGIN));
		wallTextures[3].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, ChatRepository.roomSize.height + MARGIN));
		wallTextures[3].addVertex(new Vertex3D(ChatRepository.roomSize.width + MARGIN, 0, -MARGIN));
		wallTextures[3].normal = new Vertex3D(-1,0,0);
		scene.add(wallTextures[3]);
	}
	
	/**
	 * Fills the parent's inner area, its size minus its insets, and falls back to the default when
	 * the canvas has no parent.
	 */
	public Dimension getPreferredSize() {
		if (getParent() == null)
			return super.getPreferredSize();
		else
			return new Dimension(getParent().getSize().width - getParent().getInsets().left - getParent().getInsets().right, getParent().getSize().height - getParent().getInsets().top - getParent().getInsets().bottom);
	}
	
	/**
	 * Calls paint directly without the default clear, since paint covers the whole area from
	 * frameBuffer.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	/**
	 * Synchronized so that the cached buffers and last* fields are not updated by two paints at
	 * once.
	 */
	public synchronized void paint(Graphics g) {
		// Textures are rebuilt only when the room id differs from the previous paint's.
		if (lastRoomId != applet.getCurrentRoomId()) {
			Texture3D.TextureBuffer wallTexture1, wallTexture2, logoTexture1, logoTexture2, floorTexture1, floorTexture2;
			
		    // equals gives false when getParameter returns null, so a missing parameter means the
		    // room is not custom.
		    boolean bCustomRoom = applet.getCurrentRoom().getName().equals(applet.getParameter(decrypt("")));
		    
            // Room 0 always uses fixed images; other rooms take each image from an applet
            // parameter when the room is custom and that parameter is set, otherwise from a
            // default.
            if(applet.getCurrentRoomId()==0) {
                wallTexture1 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
                wallTexture2 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
                logoTexture1 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
                logoTexture2 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
                floorTexture1 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
                floorTexture2 = new Texture3D.TextureBuffer(applet.loadImage(decrypt(""), true));
               } else {
            	   String strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                    wallTexture1 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
                   strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                   wallTexture2 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
                   strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                   logoTexture1 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
                   strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                    logoTexture2 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
                     strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                      floorTexture1 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
                     strTextureURL = bCustomRoom && applet.getParameter(decrypt(""))!=null ? applet.getParameter(decrypt("")) : decrypt("");
                    floorTexture2 = new Texture3D.TextureBuffer(applet.loadImage(strTextureURL, true));
            }
                
            // Floor colour comes from the first pixel of floorTexture1: the shifts take bits
            // 16-23, 8-15 and 0-7 as red, green and blue, so 0xFF336699 gives (51, 102, 153).
            floor.color = new Color((floorTexture1.pixels[0] >> 16) & 255, (floorTexture1.pixels[0] >> 8) & 255, floorTexture1.pixels[0] & 255);
                
            // Width that keeps the logo's aspect ratio at height WALL_HEIGHT / 2 = 15, matching
            // the quad's y span of 6 to 21; a 200 by 50 logo gives 200 * 15 / 50 = 60. Integer
            // division truncates, and a logo height of 0 throws ArithmeticException.
            int iLabelWidth1 = logoTexture1.width * (WALL_HEIGHT / 2) / logoTexture1.height;
            // The old label is removed first so that room changes replace labels instead of piling
            // them up in the scene.
            if (labelTextures[0] != null)
                scene.remove(labelTextures[0]);
            labelTextures[0] = new Texture3D(logoTexture1);
            // Centred on the -MARGIN wall and moved 1 unit toward the room, so it lies just in
            // front of the wall quad.
            labelTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 - iLabelWidth1 / 2, 21, -MARGIN + 1));
            labelTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 + iLabelWidth1 / 2, 21, -MARGIN + 1));
            labelTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 + iLabelWidth1 / 2, 6, -MARGIN + 1));
            labelTextures[0].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 - iLabelWidth1 / 2, 6, -MARGIN + 1));
            labelTextures[0].normal = new Vertex3D(0,0,1);
            scene.add(labelTextures[0]);
            int iLabelWidth2 = logoTexture2.width * (WALL_HEIGHT / 2) / logoTexture2.height;
            if (labelTextures[1] != null)
                scene.remove(labelTextures[1]);
            labelTextures[1] = new Texture3D(logoTexture2);
            // Same placement on the opposite wall, with the vertex order mirrored and the normal
            // facing -z.
            labelTextures[1].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 + iLabelWidth2 / 2, 21, ChatRepository.roomSize.height + MARGIN - 1));
            labelTextures[1].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 - iLabelWidth2 / 2, 21, ChatRepository.roomSize.height + MARGIN - 1));
            labelTextures[1].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 - iLabelWidth2 / 2, 6, ChatRepository.roomSize.height + MARGIN - 1));
            labelTextures[1].addVertex(new Vertex3D(ChatRepository.roomSize.width / 2 + iLabelWidth2 / 2, 6, ChatRepository.roomSize.height + MARGIN - 1));
            labelTextures[1].normal = new Vertex3D(0,0,-1);
            scene.add(labelTextures[1]);
                
            // Opposite walls share an image: walls 0 and 2 get wallTexture1, walls 1 and 3 get
            // wallTexture2.
            wallTextures[0].setTexture(wallTexture1);
            wallTextures[1].setTexture(wallTexture2);
            wallTextures[2].setTexture(wallTexture1);
            wallTextures[3].setTexture(wallTexture2);
            labelTextures[0].setTexture(logoTexture1);
            labelTextures[1].setTexture(logoTexture2);
            
            // tiles alternate between the two floor textures
            boolean bFirst = false;
            for (int x = 0; x < TILE_COLUMNS; x++) {
            	for (int y = 0; y < TILE_ROWS; y++) {
            		// bFirst flips for every cell, null cells included, so the cell's position
            		// alone picks which of the two floor images a tile gets.
            		bFirst = !bFirst;
            		if (tiles[x][y] != null)
            			tiles[x][y].setTexture(bFirst ? floorTexture1 : floorTexture2);
            		
            	}
            	if (TILE_COLUMNS == 1)
            		bFirst = !bFirst;
            }
                
		}
            
		User user = applet.getCurrentUser();
		Point userPosition = user.getPosition();
			
		int iWidth = getSize().width;
		int iHeight = getSize().height;
			
		// Both buffers are recreated only when missing or when the canvas size no longer matches.
		if (frameBuffer == null || frameBuffer.getWidth(this) != iWidth || frameBuffer.getHeight(this) != iHeight)
			frameBuffer = createImage(iWidth, iHeight);
		if (sceneBuffer == null || sceneBuffer.getWidth(this) != iWidth || sceneBuffer.getHeight(this) != iHeight)
			sceneBuffer = createImage(iWidth, iHeight);
			
		Graphics frameBufferGraphics = frameBuffer.getGraphics();
		Graphics sceneBufferGraphics = sceneBuffer.getGraphics();
			
		// In date mode the entries come from the history for the chosen date, otherwise from a
		// snapshot of current users.
		Vector vHistory = applet.isDateMode() ? applet.getHistory(applet.getDate()) : applet.snapshotUsers();
			
		for (int i = 0; i < vHistory.size(); i++) {
			// Drops entries whose user no longer exists or who is out of the viewer's view; i--
			// re-checks the element that shifted into slot i.
			if (applet.getUser(((HistoryEntry)vHistory.elementAt(i)).userId) == null || !applet.isInView(user.getId(), ((HistoryEntry)vHistory.elementAt(i)).position)) {
				vHistory.removeElementAt(i);
				i--;
			}
		}
			
		// order entries from far to near so that nearer ones are painted last
		Vector vHistorySorted = new Vector(vHistory.size());
		// Insertion sort by descending distance, so farther entries come first and nearer ones
		// paint over them. With sorted distances [9, 5, 2], inserting 4 moves the pointer from 1
		// to 2, then stops because 4 is neither above 5 nor below 2, giving [9, 5, 4, 2]. An empty
		// list inserts at 0.
		for (int i = 0; i < vHistory.size(); i++) {
			int iPointer = vHistorySorted.size() / 2;
			int iStep = iPointer;
			boolean bLockPosition = false;
			while (!bLockPosition) {
				int iDistance = applet.distanceTo(user.getId(), ((HistoryEntry)vHistory.elementAt(i)).position);					
				iStep = Math.max(1, iStep / 2);
				if (iPointer - iStep >= 0 && iDistance > applet.distanceTo(user.getId(), ((HistoryEntry)vHistorySorted.elementAt(iPointer - 1)).position))
					iPointer -= iStep;
				else if (iPointer + iStep <= vHistorySorted.size() && iDistance < applet.distanceTo(user.getId(), ((HistoryEntry)vHistorySorted.elementAt(iPointer)).position))
					iPointer += iStep;
				else
					bLockPosition = true;
			}
			vHistorySorted.insertElementAt(vHistory.elementAt(i), iPointer);
		}
			
		vHistory = vHistorySorted;
			
		// Eye sits 7 units above the user's spot, with the user's y used as the world z, turned by
		// heading + 90 around the vertical axis.
		ViewPoint view = new ViewPoint(new Vertex3D(userPosition.x, 7, userPosition.y), new Orientation(0, user.getHeading() + 90, 0));
			
		// The costly steps run in order (view transform, clip, project, sort, then clear to white
		// and draw) only when something that moves the camera or the image changed.
		if (lastWidth != iWidth || lastHeight != iHeight || lastUserId != user.getId() || lastX != userPosition.x || lastY != userPosition.y || lastHeading != user.getHeading() ||  lastRoomId != applet.getCurrentRoomId()) {
			renderedScene = transformScene(view).clip(planes[0]);
			renderedScene.project(getSize().width, getSize().height, light, true);
			renderedScene.sort();
			sceneBufferGraphics.setColor(Color.white);
			sceneBufferGraphics.fillRect(0, 0, iWidth, iHeight);
			renderedScene.draw(sceneBufferGraphics);
		}
		// Copying the cached world over the whole frame first erases the avatars of the previous
		// frame.
		frameBufferGraphics.drawImage(sceneBuffer, 0, 0, this);
			
		for (int i = 0; i < vHistory.size(); i++) {
			HistoryEntry historyEntry = (HistoryEntry)vHistory.elementAt(i);
			User historyEntryUser = applet.getUser(historyEntry.userId);
			// The viewer's own entry is not drawn as an avatar.
			if (historyEntryUser != null && historyEntry.userId != applet.getCurrentUserId()) {
				Image avatar = applet.getAvatarImage(historyEntryUser.getId(), historyEntry.expression);
					
				Object3D label = new Object3D();
				Polygon3D labelPoly = new Polygon3D();
				// Scales the avatar to height 8 while keeping its aspect ratio; the 25s cancel, so
				// a 40 by 80 image gives 40 * 8 / 80 = 4 units wide.
				int iAvatarWidth = avatar.getWidth(this) * 25 * 8 / (25 * avatar.getHeight(this));
				labelPoly.addVertex(new Vertex3D(historyEntry.position.x - iAvatarWidth / 2, 0, historyEntry.position.y));
				labelPoly.addVertex(new Vertex3D(historyEntry.position.x - iAvatarWidth / 2, 8, historyEntry.position.y));
				labelPoly.addVertex(new Vertex3D(historyEntry.position.x + iAvatarWidth / 2, 8, historyEntry.position.y));
				labelPoly.addVertex(new Vertex3D(historyEntry.position.x + iAvatarWidth / 2, 0, historyEntry.position.y));
					
				// The billboard is taken into view space and clipped. Only when exactly one
				// polygon is left after projection is it drawn; otherwise it is skipped.
				label = new Object3D(transformPolygon(labelPoly, view)).clip(planes[0]).clip(planes[0]);
				label.project(getSize().width, getSize().height, light, true);
					
				if (label.getPolygonCount() == 1) {
					labelPoly = label.getPolygon(0);
					// When the viewer is not in the other user's line of sight, the back image is
					// shown if the user has one.
					if (!applet.isInSight(historyEntry.position, historyEntry.heading, user.getPosition()) && applet.getBackAvatar(historyEntryUser.getId()) != null)
						avatar = applet.getBackAvatar(historyEntryUser.getId());
					Image3D avatar3D = new Image3D(labelPoly, avatar, historyEntryUser.getName(), historyEntry.text, historyEntryUser.getColor());
					avatar3D.draw(frameBufferGraphics);
				}
			}
			
			if (applet.isDateMode() && historyEntry.userId == applet.getCurrentUserId()) {
				// In date mode the viewer's own text goes in a balloon on the right third; on a
				// 600 by 400 canvas the box is (400, 10, 190, 380).
				Balloon balloon = new Balloon(new Rectangle(iWidth * 2 / 3, 10, iWidth / 3 - 10, iHeight - 20), historyEntry.text, user.getColor(), 1);
				balloon.paint(frameBufferGraphics);
			}
		}
			
		frameBufferGraphics.setColor(Color.black);
		frameBufferGraphics.setFont(ChatRepository.titleFont);
		// The room name uses titleFont, but its baseline comes from the canvas's own font metrics:
		// max ascent plus 10.
		frameBufferGraphics.drawString(applet.getCurrentRoom().getName(), 10, getFontMetrics(getFont()).getMaxAscent() + 10);
		frameBufferGraphics.setFont(ChatRepository.defaultFont);
			
		// Both Graphics are released before the frame is shown; the buffers themselves are kept
		// for the next paint.
		frameBufferGraphics.dispose();
		sceneBufferGraphics.dispose();
		g.drawImage(frameBuffer, 0, 0, this);
			
		// Recorded last, so the next paint's change test compares against what was actually drawn.
		lastUserId = user.getId();
		lastX = userPosition.x;
		lastY = userPosition.y;
		lastHeading = user.getHeading();
		lastRoomId = applet.getCurrentRoomId();
			
		lastWidth = iWidth;
		lastHeight = iHeight;
	}
	
	private Polygon3D transformPolygon(Polygon3D object, ViewPoint view) {
		Polygon3D result;
		
		// Applies the same world-to-view steps as transformScene, moving by the negated eye
		// position and then rotating, to a new Polygon3D built from the given one.
		result = new Polygon3D(object);
		result.translate(new Vertex3D(-view.position.x, -view.position.y, -view.position.z));
		result.rotate(view.orientation);
		
		return result;
	}
	
	private Object3D transformScene(ViewPoint view) {
		Object3D result;
		
		// Moves and rotates a new Object3D built from scene, so that the scene field stays in
		// world coordinates.
		result = new Object3D(scene);
		result.translate(new Vertex3D(-view.position.x, -view.position.y, -view.position.z));
		result.rotate(view.orientation);
		
		return result;
	}
	
	public void run() {
	}
    
    /**
     * XORs each character with one of five fixed values picked by its position mod 5. The length
     * stays the same, and running the result through again restores the input.
     */
    private static String decrypt(String x) {
        char[] c=x.toCharArray();
        int l=c.length;
        for (int i=0;i<l;i++) {
            int k=0;
            switch (i%5) {
                case 0: k=15; break;
                case 1: k=105; break;
                case 2: k=58; break;
                case 3: k=16; break;
                case 4: k=26; break;
            }
            c[i]^=k;
        }
        return new String(c);
    }

}
