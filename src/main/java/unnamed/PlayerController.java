/*
 * Runs the player sprite as an integer state machine. jump, requestSlide, dropThrough and kill
 * change the state and the frame of sprite 0. updateAnim runs each tick: it ends held jumps after
 * a timer, advances the sprites and reports sprite 0 to the shared Physics. It then handles the
 * current state (walking off a platform, animation ends, landing via checkPlatforms) and finally
 * checkTriggers. Landing and triggers test the LevelDecoder event rectangles. The resolve methods
 * read the pair that AnimatedSprite.checkCollision left in CollisionBox's statics, so they must
 * follow a successful check.
 */
package unnamed;

/**
 * Sprite layer with game state
 **/
public class PlayerController extends SpriteLayer {
    protected int state;
    protected boolean inView;
    protected boolean paused;
    protected boolean jumpHeld;
    protected boolean falling;
    protected boolean dead;
    protected boolean pushed;
    protected boolean sliding;
    /**
     * Horizontal span of the platform landed on; in states 3 and 4 leaving it starts a fall.
     */
    protected int platformLeft;
    protected int platformRight;
    /**
     * Time jumpHeld has been on, reset when it reaches 2000.
     */
    protected int stateTimer;
    /**
     * Captured once at construction, so a later change to GameManager.levelDecoder is not seen.
     */
    protected LevelDecoder level = GameManager.levelDecoder;
    /**
     * Limits falling to the grid's upper half; reset leaves it unchanged.
     */
    protected boolean useUpperHalf;
    protected int spriteSlot;
    /**
     * Event index landed on, skipped by checkPlatforms; -1 skips none.
     */
    protected int platformIndex;
    public static PlayerController instance;
    public static PlayerController secondInstance;
    public static Physics physics;
    public static int pickupCount;
    /**
     * Each jump uses one; difficulty 2 gives 3, so the third jump kills.
     */
    public int attemptsLeft;
    protected CollisionBox probe = new CollisionBox();
    /**
     * Kept apart from probe because this box becomes CollisionBox.hitTarget, which resolveSolid
     * reads while writing probe.
     */
    protected CollisionBox scanBox = new CollisionBox();

    /**
     * Unlike reset, no Physics sprite is added here; appendAnimSprite adds it when the first
     * sprite arrives.
     */
    public PlayerController() {
        this.setShowBackground(true);
        this.paused = false;
        this.jumpHeld = false;
        this.falling = true;
        this.useUpperHalf = true;
        this.dead = false;
        this.pushed = false;
        this.sliding = false;
        this.platformIndex = -1;
        this.stateTimer = 0;
        this.attemptsLeft = 5 - Progress.difficulty;
        this.state = 7;
    }

    @Override
    public void reset() {
        this.setShowBackground(true);
        this.paused = false;
        this.jumpHeld = false;
        this.falling = true;
        this.dead = false;
        this.pushed = false;
        this.sliding = false;
        this.platformIndex = -1;
        this.stateTimer = 0;
        this.attemptsLeft = 5 - Progress.difficulty;
        this.state = 7;
        // Registers the sprite again at the level's start position, keeping the returned slot for
        // putSprite.
        this.spriteSlot = PlayerController.physics.addSprite(this.animSprites[0].getFrame(), this.level.startXA, this.level.startYA, 0);
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void appendAnimSprite(int resIn, int slotIn, int frame, int offsetX, int offsetY) {
        super.appendAnimSprite(resIn, slotIn, frame, offsetX, offsetY);
        if(this.spriteCount == 1) {
            this.spriteSlot = PlayerController.physics.addSprite(this.animSprites[0].getFrame(), offsetX, offsetY, 0);
        }
    }

    public void setUseUpperHalf(boolean useUpperHalf) {
        this.useUpperHalf = useUpperHalf;
    }

    public void resolveCollision() {
        if(this.dead) {
            return;
        }
        // If probe.width equals either box's width, the hit is not a side push; otherwise the
        // sprite is moved sideways by probe.width.
        this.probe.copyFrom(CollisionBox.hitBox, CollisionBox.hitTarget);
        if(this.probe.width == CollisionBox.hitBox.width || this.probe.width == CollisionBox.hitTarget.width) {
            this.pushed = false;
        } else {
            if(CollisionBox.hitBox.x < this.probe.x) {
                this.animSprites[0].setX(this.animSprites[0].getX() - this.probe.width);
                this.pushed = true;
            } else if(CollisionBox.hitBox.x == this.probe.x) {
                this.animSprites[0].setX(this.animSprites[0].getX() + this.probe.width);
                this.pushed = true;
            } else {
                this.pushed = false;
            }
            // A side push while falling also undoes this tick's vertical move.
            if(this.falling) {
                this.animSprites[0].setY(this.animSprites[0].getPrevY());
            }
        }
        if(!this.pushed) {
            // Hit from above: the sprite is lifted by probe.height and lands in the grounded state
            // matching jumpHeld or sliding.
            if(this.probe.height != CollisionBox.hitBox.height && this.probe.height != CollisionBox.hitTarget.height) {
                if(CollisionBox.hitBox.y < this.probe.y) {
                    this.animSprites[0].setY(this.animSprites[0].getY() - this.probe.height);
                    this.falling = false;
                    if(this.dead) {
                        this.setFrame(0, 11);
                        this.state = 10;
                    } else if(this.jumpHeld) {
                        this.setFrame(0, 3);
                        this.state = 4;
                    } else if(this.sliding) {
                        this.setFrame(0, 8);
                        this.state = 9;
                    } else {
                        this.setFrame(0, 2);
                        this.state = 3;
                    }
                } else if(CollisionBox.hitBox.y == this.probe.y) {
                    this.animSprites[0].setY(this.animSprites[0].getY() + this.probe.height);
                }
            }
            // A blocked fall (15) or blocked walk (13) returns to the airborne or grounded state
            // once the push is over.
            if(this.state == 15) {
                if(this.jumpHeld) {
                    this.state = 8;
                } else {
                    this.state = 7;
                }
            } else if(this.state == 13) {
                if(this.jumpHeld) {
                    this.state = 4;
                } else {
                    this.state = 3;
                }
            }
        } else if(this.falling) {
            this.state = 15;
        } else if(this.frames[0] != 4 && this.frames[0] != 5) {
            this.state = 13;
        } else {
            this.state = 14;
        }
    }

    /**
     * Same as resolveCollision except that a side push while falling keeps the vertical move.
     */
    public void resolveSolid() {
        if(this.dead) {
            return;
        }
        this.probe.copyFrom(CollisionBox.hitBox, CollisionBox.hitTarget);
        if(this.probe.width == CollisionBox.hitBox.width || this.probe.width == CollisionBox.hitTarget.width) {
            this.pushed = false;
        } else {
            if(CollisionBox.hitBox.x < this.probe.x) {
                this.animSprites[0].setX(this.animSprites[0].getX() - this.probe.width);
                this.pushed = true;
            } else if(CollisionBox.hitBox.x == this.probe.x) {
                this.animSprites[0].setX(this.animSprites[0].getX() + this.probe.width);
                this.pushed = true;
            } else {
                this.pushed = false;
            }
        }
        if(!this.pushed) {
            if(this.probe.height != CollisionBox.hitBox.height && this.probe.height != CollisionBox.hitTarget.height) {
                if(CollisionBox.hitBox.y < this.probe.y) {
                    this.animSprites[0].setY(this.animSprites[0].getY() - this.probe.height);
                    this.falling = false;
                    if(this.dead) {
                        this.setFrame(0, 11);
                        this.state = 10;
                    } else if(this.jumpHeld) {
                        this.setFrame(0, 3);
                        this.state = 4;
                    } else if(this.sliding) {
                        this.setFrame(0, 8);
                        this.state = 9;
                    } else {
                        this.setFrame(0, 2);
                        this.state = 3;
                    }
                } else if(CollisionBox.hitBox.y == this.probe.y) {
                    this.animSprites[0].setY(this.animSprites[0].getY() + this.probe.height);
                }
            }
            if(this.state == 15) {
                if(this.jumpHeld) {
                    this.state = 8;
                } else {
                    this.state = 7;
                }
            } else if(this.state == 13) {
                if(this.jumpHeld) {
                    this.state = 4;
                } else {
                    this.state = 3;
                }
            }
        } else if(this.falling) {
            this.state = 15;
        } else if(this.frames[0] != 4 && this.frames[0] != 5) {
            this.state = 13;
        } else {
            this.state = 14;
        }
    }

    /**
     * Only the first press counts until updateAnim releases jumpHeld. Frames come in pairs with
     * the jump frame next, so state 3 on frame 2 becomes state 4 on frame 3.
     */
    public void jump() {
        if(!this.jumpHeld) {
            this.jumpHeld = true;
            --this.attemptsLeft;
            if(this.attemptsLeft <= 0) {
                this.kill();
            } else {
                switch(this.state) {
                    case 3 : {
                        this.setFrame(0, this.frames[0] + 1);
                        this.state = 4;
                        break;
                    }
                    case 7: case 15: {
                        this.setFrame(0, this.frames[0] + 1);
                        this.state = 8;
                        break;
                    }
                    case 1: case 13: {
                        this.setFrame(0, this.frames[0] + 1);
                        this.state = 2;
                        break;
                    }
                    case 5: case 14: {
                        // Jumping out of a drop-through animation starts a fall on frame 7.
                        this.falling = true;
                        this.setFrame(0, 7);
                        this.state = 8;
                        break;
                    }
                }
            }
        }
    }

    public boolean isJumpHeld() {
        return this.jumpHeld;
    }

    /**
     * sliding is set even outside state 3; it then takes effect at the next landing, which picks
     * state 9.
     */
    public void requestSlide() {
        if(!this.jumpHeld && !this.sliding) {
            this.sliding = true;
            switch(this.state) {
                case 3 : {
                    this.setFrame(0, 8);
                    this.state = 9;
                    break;
                }
            }
        }
    }

    public void kill() {
        // The guard keeps a second call from restarting the death animation; killFalling differs
        // only in ending in state 11.
        if(!this.dead && this.state != 10) {
            this.dead = true;
            this.attemptsLeft = 0;
            this.setFrame(0, 9);
            this.state = 10;
        }
    }

    public void killFalling() {
        if(!this.dead && this.state != 11) {
            this.dead = true;
            this.attemptsLeft = 0;
            this.setFrame(0, 9);
            this.state = 11;
        }
    }

    public boolean isDead() {
        return this.dead;
    }

    public void startFall() {
        // Falls only on frames 2 or 3, and only with no platform or one of event type 0. Limit
        // example: 10 rows of height 16 in the upper half gives (5 - 1) * 16 = 64.
        if((this.frames[0] == 2 || this.frames[0] == 3) && (this.platformIndex == -1 || this.level.eventType[this.platformIndex] == 0)) {
            if(this.useUpperHalf && this.animSprites[0].getY() < (this.level.gridRows / 2 - 1) * this.level.cellHeight) {
                this.falling = true;
                if(this.jumpHeld) {
                    this.setFrame(0, 7);
                    this.state = 8;
                } else {
                    this.setFrame(0, 6);
                    this.state = 7;
                }
            } else if(!this.useUpperHalf && this.animSprites[0].getY() < (this.level.gridRows - 1) * this.level.cellHeight) {
                this.falling = true;
                if(this.jumpHeld) {
                    this.setFrame(0, 7);
                    this.state = 8;
                } else {
                    this.setFrame(0, 6);
                    this.state = 7;
                }
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void checkPlatforms() {
        if(this.falling || this.dead) {
            // A dead sprite that has reached the limit comes to rest in state 10 with frame 11.
            if(this.dead && ((this.useUpperHalf && this.animSprites[0].getY() >= (this.level.gridRows / 2 - 1) * this.level.cellHeight) || (!this.useUpperHalf && this.animSprites[0].getY() >= (this.level.gridRows - 1) * this.level.cellHeight))) {
                this.falling = false;
                this.setFrame(0, 11);
                this.state = 10;
                return;
            }
            for(int i = 0; i < this.level.eventCount; i++) {
                this.probe.x = this.level.eventX[i];
                this.probe.y = this.level.eventY[i];
                this.probe.width = this.level.eventW[i];
                this.probe.height = this.level.eventH[i];
                // prevY at or above the top means it arrived from above, so rising through a
                // platform does not land. Later events in the loop can override an earlier
                // landing.
                if(i != this.platformIndex && this.animSprites[0].checkCollision(this.probe) && this.animSprites[0].getPrevY() <= this.probe.y) {
                    this.falling = false;
                    this.platformIndex = i;
                    this.platformLeft = this.probe.x;
                    this.platformRight = this.platformLeft + this.probe.width;
                    if(this.dead) {
                        this.setFrame(0, 11);
                        this.state = 10;
                    } else if(this.level.eventType[i] == 2) {
                        this.kill();
                    } else if(this.jumpHeld) {
                        this.setFrame(0, 3);
                        this.state = 4;
                    } else if(this.sliding) {
                        this.setFrame(0, 8);
                        this.state = 9;
                    } else {
                        this.setFrame(0, 2);
                        this.state = 3;
                    }
                    // Snaps the sprite to the platform's top edge.
                    this.animSprites[0].setY(this.probe.y);
                }
            }
        }
    }

    /**
     * On a hit the pair stays in CollisionBox's statics for resolveSolid.
     */
    public boolean collidesWith(CollisionBox obstacle) {
        return this.animSprites[0].checkCollision(obstacle);
    }

    public void dropThrough() {
        // Each case clears platformIndex, and its animation ends in a fall when it finishes.
        if(this.attemptsLeft > 0) {
            switch(this.state) {
                case 3: {
                    this.platformIndex = -1;
                    this.setFrame(0, 4);
                    this.state = 5;
                    break;
                }
                case 4: {
                    this.platformIndex = -1;
                    this.setFrame(0, 5);
                    this.state = 6;
                    break;
                }
                case 13: {
                    this.platformIndex = -1;
                    this.setFrame(0, 4);
                    this.state = 14;
                    break;
                }
            }
        }
    }

    public void checkTriggers() {
        for(int i = 0; i < this.level.eventCount; i++) {
            // Once a push or death happens, the remaining events are skipped; type 1 blocks, type
            // 2 kills, other types are only platforms.
            if(!this.pushed && !this.dead) {
                this.scanBox.x = this.level.eventX[i];
                this.scanBox.y = this.level.eventY[i];
                this.scanBox.width = this.level.eventW[i];
                this.scanBox.height = this.level.eventH[i];
                switch(this.level.eventType[i]) {
                    case 1: {
                        if(this.collidesWith(this.scanBox)) {
                            this.resolveSolid();
                        }
                        break;
                    }
                    case 2: {
                        if(this.collidesWith(this.scanBox)) {
                            this.kill();
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void updateAnim() {
        if(!this.isActive() || this.isPaused()) {
            return;
        }
        if(this.jumpHeld) {
            // When the timer reaches 2000, the held jump ends and the jump frame steps back one,
            // the reverse of jump's +1.
            this.stateTimer += (TimeSource.current.diffTime);
            if(this.stateTimer >= 2000) {
                this.stateTimer = 0;
                this.jumpHeld = false;
                switch(this.state) {
                    case 4: {
                        this.setFrame(0, this.frames[0] - 1);
                        this.state = 3;
                        break;
                    }
                    case 8: {
                        this.setFrame(0, this.frames[0] - 1);
                        this.state = 7;
                        break;
                    }
                    case 2: {
                        this.setFrame(0, this.frames[0] - 1);
                        this.state = 1;
                        break;
                    }
                    case 13: {
                        this.setFrame(0, 2);
                        break;
                    }
                    case 15: {
                        this.setFrame(0, 6);
                        break;
                    }
                }
            }
        }
        // Cleared each tick so checkTriggers tests fresh; a push lasts one tick.
        this.pushed = false;
        for(int i = 0; i < this.spriteCount; i++) {
            if(this.drawables[i] != null && this.drawables[i].getKind() == 2) {
                this.animSprites[i].advance(TimeSource.current.diffTime);
                if(i == 0) {
                    int x = this.animSprites[0].getX();
                    int y = this.animSprites[0].getY();
                    int width = this.drawables[0].getWidthValue(0);
                    // Sprite 0 is the body: it updates the Physics slot and drives the states
                    // below.
                    PlayerController.physics.putSprite(this.animSprites[0].getFrame(), x, y, 0, this.spriteSlot);
                    switch(this.state) {
                        case 3:
                        case 4:
                            // Walking off the span shifts to the falling frame 4 later, frame 2 to
                            // 6 or 3 to 7.
                            if(x + width < this.platformLeft || x > this.platformRight) {
                                this.falling = true;
                                this.setFrame(0, this.frames[0] + 4);
                                if(this.jumpHeld) {
                                    this.state = 8;
                                } else {
                                    this.state = 7;
                                }
                            }
                            break;
                        case 9:
                            // getRemainingLoops 0 means the one-shot animation has finished.
                            if(this.animSprites[i].getRemainingLoops() == 0) {
                                this.sliding = false;
                                this.setFrame(0, 2);
                                this.state = 3;
                            }
                            break;
                        case 11:
                        case 10:
                            if(this.animSprites[i].getRemainingLoops() == 0) {
                                this.setFrame(0, 10);
                                this.platformIndex = -1;
                                this.state = 12;
                            }
                            break;
                        case 12:
                        case 15:
                        case 7:
                        case 8:
                            this.checkPlatforms();
                            break;
                        case 5:
                        case 6:
                        case 14:
                            if(this.animSprites[i].getRemainingLoops() == 0) {
                                this.falling = true;
                                if(this.jumpHeld) {
                                    this.setFrame(0, 7);
                                    this.state = 8;
                                } else {
                                    this.setFrame(0, 6);
                                    this.state = 7;
                                }
                            }
                            break;
                    }
                    if(!this.dead) {
                        this.checkTriggers();
                    }
                }
                // Other sprites are placed at sprite 0's position through offsets.
                if(i != 0) {
                    this.offsets[i][0] = this.animSprites[0].getX();
                    this.offsets[i][1] = this.animSprites[0].getY();
                }
            }
        }
    }
}
