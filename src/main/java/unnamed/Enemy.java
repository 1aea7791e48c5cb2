/*
 * Runs one level object whose behaviour is picked by an integer type, with the current frame of
 * sprite 0 serving as its state. On each updateAnim call it chooses the view region from which
 * vertical half of the level the sprite is in and refreshes inView. It then advances its sprites,
 * registers sprite 0 with the shared physics and runs the behaviour for its type. After that it
 * steps the frame state machine and resolves contact with the two static player instances. Spawner
 * types create child Enemy objects, which are then updated, drawn and released only through their
 * parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends PlayerController {

	/**
	 * Top-left of the view region covering this object, copied in updateAnim from
	 * level.viewScrollX/Y index 0 for the upper half of the level or index 1 for the lower half.
	 */
	private int areaX;
	private int areaY;

	/**
	 * Fixed at 320 by 120 in the constructor; used by updateInArea and by the trigger checks of
	 * the chase, bounce and timed-spawn behaviours.
	 */
	private int areaWidth;
	private int areaHeight;

	/**
	 * Selects the per-update behaviour in updateAnim: 1 to 7 each call a helper, and 0 or any
	 * other value runs none. Type 4 also skips handleBlockState, and reset does not restore its
	 * paused flag.
	 */
	private int type;

	/**
	 * Null until a spawner behaviour (type 2 or 5) triggers, then five slots filled first-free;
	 * reset releases every child and drops the array.
	 */
	public Enemy[] children;

	/**
	 * Bounce mode toggles this before aiming; true aims at PlayerController.instance and false at
	 * secondInstance.
	 */
	private boolean flipX;

	/**
	 * Counts horizontal reversals in bounce mode; only the left-edge reversal checks it, so after
	 * 8 the object no longer turns back at the left edge.
	 */
	private int bounces;
	/**
	 * Horizontal step in bounce mode; -111 marks that the next update must aim before moving.
	 * currentSpeed holds the vertical speed magnitude used for that aim.
	 */
	private int speed;
	private int currentSpeed;
	private boolean movingUp;

	private boolean movingRight;
	/**
	 * Milliseconds summed from TimeSource diffTime between child spawns.
	 */
	private int timer;
	/**
	 * Set once the timed spawner (type 5) has started; reset clears it only when children had been
	 * allocated.
	 */
	private boolean activated;

	public Enemy() {
		type = 0;
		activated = false;

		areaWidth = 320;
		areaHeight = 120;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Frame 5 is the resting frame that handleBlockState moves frame 6 to, so stomp plays frame 6
	 * and then settles on 5.
	 */
	public void kill() {
		setFrame(0, 5);
	}

	public void stomp() {
		setFrame(0, 6);
	}

	/**
	 * Keeps the paused flag from before super.reset for every type except 4, which is left with
	 * whatever super.reset sets.
	 */
	public void reset() {
		boolean wasPaused = paused;
		super.reset();

		// With -1 here, the walking-frame test in handleBlockState treats any x of 0 or more as
		// past the right edge until checkPlatforms records a real platform.
		platformRight = -1;

		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					// Each child is released before its slot is cleared, so nothing is left
					// holding sprites.
					children[i].release();
					children[i] = null;
				}
			}

			children = null;
			activated = false;
		}

		if (type != 4) {
			paused = wasPaused;
		}
	}

	/**
	 * Steps the frame state machine of sprite 0, but only while its drawable is of kind 2. Frames
	 * 1 and 2 play out and then fall as 3 and 4, and frames 3 and 4 land through checkPlatforms as
	 * 7 and 8. Frames 7 and 8 drop back to 3 and 4 once the sprite leaves the platform range.
	 * Example: frame 8, x 100, width 20, platformLeft 130 gives 120 < 130, so it falls with frame
	 * 4.
	 */
	private void handleBlockState() {
		int i = 0;

		if (drawables[i] != null && drawables[i].getKind() == 2) {
			int x = animSprites[i].getX();

			int width = drawables[i].getWidthValue(0);

			switch (frames[i]) {
			case 0:
				// checkPlatforms does nothing unless falling is set, so a grounded frame 0 stays
				// put.
				checkPlatforms();
				break;

			case 1:
			case 2:
				if (animSprites[i].getRemainingLoops() == 0) {
					falling = true;
					setFrame(0, frames[i] + 2);
				}
				break;

			case 4:
			case 3:
				checkPlatforms();
				break;

			case 6:
				if (animSprites[i].getRemainingLoops() == 0) {
					setFrame(0, 5);
				}
				break;

			case 8:
			case 7:
				if (x + width < platformLeft || x > platformRight) {
					falling = true;
					setFrame(0, frames[i] - 4);
				}
				break;
			}
		}

	}

	/**
	 * Type 1: once a standing sprite has moved left of the region's left edge, switch to frame 8,
	 * a walking frame whose platform edges handleBlockState watches.
	 */
	private void updateWaitStep() {
		if (frames[0] == 0 && animSprites[0].getX() < areaX) {
			setFrame(0, 8);
		}
	}

	/**
	 * Type 2: a standing sprite past the region's left edge allocates five child slots and moves
	 * to frame 9. After that, each time more than 2000 ms have built up, one type-6 child is
	 * placed at the parent's position. Example: with a 50 ms diffTime, the 41st update reaches
	 * 2050 and spawns. When all slots are full nothing is created and the timer keeps growing.
	 */
	private void updateSpawnChildren() {
		if (frames[0] == 0) {
			if (animSprites[0].getX() < areaX) {
				children = new Enemy[5];
				timer = 0;
				setFrame(0, 9);
			}
		} else if (children != null) {

			timer += TimeSource.current.diffTime;
			if (timer > 2000) {
				boolean created = false;

				for (int i = 0; i < children.length; i++) {
					// Later iterations still run but do nothing once a child has been placed, so
					// each pass adds at most one child.
					if (!created) {
						// fill the first free slot
						if (children[i] == null) {
							children[i] = new Enemy();
							children[i].setCapacity(2);

							// The child uses the same set and type ids as the parent's sprite 0,
							// with frame 2, so it starts in an animation that falls once its loops
							// end.
							children[i].appendAnimSprite(Resources.loadedIds[0][setIndexes[0]], 
									Resources.loadedIds[1][typeIndexes[0]], 
									2, 
									animSprites[0].getX(), 
									animSprites[0].getY());

							children[i].setType(6);
							created = true;
						}
					}
				}

				if (created) {
					timer = 0;
				}
			}
		}
	}

	/**
	 * Type 3: a standing sprite that is left of the region's right edge switches to walking frame
	 * 7.
	 */
	private void updateChase() {
		if (frames[0] == 0 && animSprites[0].getX() < areaX + areaWidth) {
			setFrame(0, 7);
		}
	}

	/**
	 * Type 4. Until bounce mode starts, a standing sprite entering two cells inside the region's
	 * right edge sets paused, primes speed with -111 and picks frame 10 (upper half) or frame 11
	 * (lower half). In bounce mode the first update aims and later updates move and reflect off
	 * the edges. Only this entry sets -111, so aiming happens once per bounce session.
	 */
	private void updateBounce() {

		if (paused == false) {

			if (frames[0] == 0 && animSprites[0].getX() < areaX + areaWidth - level.cellWidth * 2) {

				paused = true;
				flipX = false;
				movingRight = false;
				bounces = 0;
				speed = -111;
				currentSpeed = -111;

				// flipX is set here and toggled again before aiming: the upper half ends at false
				// and targets secondInstance, the lower half ends at true and targets instance.
				if (animSprites[0].getY() < ((level.cellHeight * level.gridRows) / 2)) {
					flipX = true;
					setFrame(0, 10);
					movingUp = true;
				} else {
					flipX = false;
					setFrame(0, 11);
					movingUp = false;
				}
			}

		} else {

			if (speed == -111) {

				flipX = !flipX;

				int plrWorldX;
				int plrWorldY;

				if (flipX) {
					plrWorldX = PlayerController.instance.getOffsetX(0);
					plrWorldY = PlayerController.instance.getOffsetY(0);
				} else {
					plrWorldX = PlayerController.secondInstance.getOffsetX(0);
					plrWorldY = PlayerController.secondInstance.getOffsetY(0);
				}

				int x = animSprites[0].getX();
				int y = animSprites[0].getY();

				int distX = Math.abs(plrWorldX - x);
				int distY;

				// Moving up with the target at or above: the distance wraps through the bottom of
				// the level. Example: level height 240, y 100, target y 50 gives |240 - 100 + 50 -
				// 100| = 90.
				if (movingUp && plrWorldY <= y) {
					distY = Math.abs(((level.cellHeight * level.gridRows) - y + plrWorldY) - y);
				} else if (!movingUp && plrWorldY >= y) {
					distY = Math.abs(plrWorldY);
				} else {
					distY = Math.abs(plrWorldY - y);
				}

				// scale the horizontal speed by the distance ratio
				currentSpeed = Math.abs(animSprites[0].getDeltaY());
				// Horizontal speed scales the vertical speed by distX/distY; e.g. deltaY 6, distX
				// 60, distY 90 gives 360 / 90 = 4.
				speed = (currentSpeed * distX) / distY;
			} else {

				if (movingRight) {
					// The constant 4 is added in both directions, so the step is speed + 4 going
					// right and 4 - speed going left.
					animSprites[0].setX(animSprites[0].getX() + 4 + speed);
				} else {
					animSprites[0].setX(animSprites[0].getX() + 4 - speed);
				}

				int x = animSprites[0].getX();
				int y = animSprites[0].getY();

				// Vertical reversal: frame 10 pairs with movingUp true and frame 11 with false. A
				// speed below 4 gets 4 added at each reversal.
				if ((y - animSprites[0].getHeightValue(0)) <= 0 && !movingUp) {
					setFrame(0, 10);
					if (speed < 4)
						speed = speed + 4;
					movingUp = true;
				} else if (y > (level.cellHeight * level.gridRows) && movingUp) {
					setFrame(0, 11);
					if (speed < 4)
						speed = speed + 4;
					movingUp = false;
				}

				// Horizontal reflection between areaX and areaX + 320. Each turn increments
				// bounces, but only the left turn is limited to fewer than 8.
				if (bounces < 8 && x <= areaX && !movingRight) {
					movingRight = true;
					bounces = bounces + 1;
				} else if ((x + animSprites[0].getWidthValue(0)) >= areaX + 320 && movingRight) {
					movingRight = false;
					bounces = bounces + 1;
				}
			}

		}
	}

	/**
	 * Type 5: starts once the sprite is left of the region's right edge. The timer is primed at
	 * 1000, so the first child comes on the next update with a positive diffTime, and later ones
	 * come every time more than 1000 ms have built up. The spawner's frame plays no part here,
	 * unlike type 2.
	 */
	private void updateSpawnTimed() {
		if (activated == false) {
			if (animSprites[0].getX() < areaX + areaWidth) {
				children = new Enemy[5];
				timer = 1000;
				activated = true;
			}
		} else {

			timer += TimeSource.current.diffTime;
			if (timer > 1000) {
				boolean created = false;

				for (int i = 0; i < children.length; i++) {
					if (!created) {
						// fill the first free slot
						if (children[i] == null) {

							// j picks the variant: 0 gives frame 3 and type 1, 1 gives frame 4 and
							// type 3. The set and type ids are one past the parent's.
							int j = GameManager.nextRandom() % 2;

							children[i] = new Enemy();
							children[i].setCapacity(2);

							children[i].appendAnimSprite(Resources.loadedIds[0][setIndexes[0]] + 1, 
									Resources.loadedIds[1][typeIndexes[0]] + 1, 3 + j, 
									animSprites[0].getX(), 
									animSprites[0].getY());

							children[i].setType(1 + (2 * j));
							created = true;
						}
					}
				}

				if (created) {
					timer = 0;
				}
			}
		}
	}

	/**
	 * Types 6 and 7 have no behaviour of their own, so their frames change only through
	 * handleBlockState and handleContact.
	 */
	private void updateStill() {
	}

	private void updateHold() {
	}

	@Override
	public void checkPlatforms() {
		// Runs only while falling. Each level event rectangle is tested against sprite 0, and the
		// last one hit wins. In frame 0 the rectangle is raised by the sprite's height. In other
		// frames a hit counts only if the sprite's y minus a quarter of its height is at or above
		// the event's top, so contact from below is ignored.
		if (falling) {
			boolean collision = false;
			int collisionIndex = 0;

			for (int i = 0; i < level.eventCount; i++) {
				probe.x = level.eventX[i];
				probe.y = level.eventY[i];
				probe.width = level.eventW[i];
				probe.height = level.eventH[i];

				if (frames[0] == 0) {
					// apply distance as 'padding'
					probe.y -= animSprites[0].getHeightValue(0);

					if (animSprites[0].checkCollision(probe)) {
						collision = true;
						collisionIndex = i;

					}
				} else if (animSprites[0].checkCollision(probe)) {
					if ((animSprites[0].getY() - drawables[0].getHeightValue(0) / 4) <= level.eventY[i]) {
						collision = true;
						collisionIndex = i;
					}
				}
			}

			if (collision) {
				falling = false;

				// Landing records the platform span for the edge checks, e.g. eventX 64 and eventW
				// 96 give 64 to 160. It then snaps y to the event top.
				platformLeft = level.eventX[collisionIndex];
				platformRight = platformLeft + level.eventW[collisionIndex];

				// Falling frames 3 and 4 land into walking frames 7 and 8; any other frame lands
				// as 0.
				if (frames[0] == 3) {
					setFrame(0, 7);
				} else if (frames[0] == 4) {
					setFrame(0, 8);
				} else {
					setFrame(0, 0);
				}
				animSprites[0].setY(level.eventY[collisionIndex]);
			}
		}
	}

	@Override
	public void drawAll(Graphics g) {
		// Children are drawn after the parent, so they appear over it.
		super.drawAll(g);

		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].drawAll(g);
				}
			}
		}
	}

	public void updateInArea() {

		// Strict comparisons: a sprite that only touches the region's edge counts as out of view.
		if (animSprites[0].getX() + animSprites[0].getWidthValue(0) > areaX
				&& animSprites[0].getX() < areaX + areaWidth
				&& animSprites[0].getY() + animSprites[0].getHeightValue(0) > areaY
				&& animSprites[0].getY() < areaY + areaHeight) {
			inView = true;
		} else {
			inView = false;
		}
	}


	@Override
	public void handleContact() {

		// findCollision fills probe with the sprite's collision segment, including its kind. The
		// second player is tested only when the first is dead or not touching. The kinds are 0
		// bounce the player and stomp, 1 kill the player and stomp, 2 rest frame and slide, 3
		// solid, 4 pickup, 5 extra attempt, 6 frame 3 only and 7 collision resolution. Kinds 0 to
		// 2 do nothing while that player holds jump.
		if (inView && animSprites != null && animSprites[0] != null && animSprites[0].getSegmentCount() > 0) {

			animSprites[0].findCollision(probe, animSprites[0].getX(), animSprites[0].getY(), 0);

			if (!PlayerController.instance.isDead() && PlayerController.instance.collidesWith(probe)) {

				switch (probe.kind) {
				case 0:
					if (PlayerController.instance.isJumpHeld() == false) {
						PlayerController.instance.jump();
						stomp();
					}

					break;

				case 1:
					if (PlayerController.instance.isJumpHeld() == false) {
						PlayerController.instance.kill();

						stomp();
					}
					break;

				case 2:
					if (PlayerController.instance.isJumpHeld() == false) {
						setFrame(0, 5);

						PlayerController.instance.requestSlide();
					}
					break;

				case 3:
					PlayerController.instance.resolveSolid();
					break;

				case 4:
					setFrame(0, 3);
					PlayerController.pickupCount++;		
					break;

				case 5:
					setFrame(0, 3);
					PlayerController.instance.attemptsLeft++;
					break;

				case 6:
					setFrame(0, 3);
					break;

				case 7:
					PlayerController.instance.resolveCollision();
					break;
				}
			} else if (!PlayerController.secondInstance.isDead() && PlayerController.secondInstance.collidesWith(probe)) {

				switch (probe.kind) {
				case 0:
					if (PlayerController.secondInstance.isJumpHeld() == false) {
						PlayerController.secondInstance.jump();
						stomp();
					}

					break;

				case 1:
					if (PlayerController.secondInstance.isJumpHeld() == false) {
						PlayerController.secondInstance.kill();

						stomp();
					}
					break;

				case 2:
					if (PlayerController.secondInstance.isJumpHeld() == false) {
						setFrame(0, 5);

						PlayerController.secondInstance.requestSlide();
					}
					break;

				case 3:
					PlayerController.secondInstance.resolveSolid();
					break;

				case 4:
					setFrame(0, 3);
					PlayerController.pickupCount++;		
					break;

				case 5:
					setFrame(0, 3);
					PlayerController.secondInstance.attemptsLeft++;

					break;

				case 6:
					setFrame(0, 3);
					break;

				case 7:
					PlayerController.secondInstance.resolveCollision();
					break;
				}
			}
		}
	}

	@Override
	public void updateAnim() {

		if (animSprites != null && animSprites[0] != null) {
			
			// The same half test as bounce mode picks which of the two view scroll positions forms
			// this object's region.
			if (animSprites[0].getY() < ((level.cellHeight * level.gridRows) / 2)) {
				areaX = level.viewScrollX[0];
				areaY = level.viewScrollY[0];
			} else {
				areaX = level.viewScrollX[1];
				areaY = level.viewScrollY[1];
			}

			updateInArea();
		}

		// Each kind-2 drawable is advanced by the frame time. Secondary sprites copy sprite 0's
		// position into offsets, while sprite 0 is registered with the shared physics in its slot
		// and runs the behaviour and state steps.
		if (isActive() && !isPaused()) {

			for (int i = 0; i < spriteCount; i++) {

				if (drawables[i] != null) {

					if (drawables[i].getKind() == 2) {
						animSprites[i].advance(TimeSource.current.diffTime);
					}

					if (i != 0) {
						offsets[i][0] = animSprites[0].getX();
						offsets[i][1] = animSprites[0].getY();
					} else {

						PlayerController.physics.putSprite
							(animSprites[0].getFrame(), 
							animSprites[0].getX(), 
							animSprites[0].getY(), 0, spriteSlot);

						switch (type) {
						case 1:
							updateWaitStep();
							break;
						case 2:
							updateSpawnChildren();
							break;
						case 3:
							updateChase();
							break;
						case 4:
							updateBounce();
							break;
						case 5:
							updateSpawnTimed();
							break;
						case 6:
							updateStill();
							break;
						case 7:
							updateHold();
							break;
						}

						// The block state machine is skipped for type 4 and while paused, so
						// bounce mode moves the sprite only through updateBounce.
						if (type != 4 && paused != true) {
							handleBlockState();
						}

						handleContact();
					}
				}
			}
		}

		// Children update even when the parent is inactive or paused.
		if (children != null) {

			for (int i = 0; i < children.length; i++) {
				if (children[i] != null) {
					children[i].updateAnim();
				}
			}
		}
	}
}
