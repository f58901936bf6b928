package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's ScreenEvent: init, the parts of a frame, and closing. */
public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<Button> add;

        protected Init(Screen screen, Consumer<Button> add) {
            super(screen);
            this.add = add;
        }

        /** Adds a widget to the screen, drawn and clickable like its own. */
        public void addListener(Button listener) {
            // Takes only a Button, while NeoForge's Init accepts any GuiEventListener.
            add.accept(listener);
        }

        public static final class Post extends Init {
            public Post(Screen screen, Consumer<Button> add) {
                super(screen, add);
            }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphicsExtractor graphics;
        private final int mouseX;
        private final int mouseY;

        protected Render(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
            super(screen);
            this.graphics = graphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphicsExtractor getGuiGraphics() {
            return graphics;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        /**
         * Cannot be cancelled in this stub, unlike NeoForge's Render.Pre, where cancelling skips
         * drawing the screen.
         */
        public static final class Pre extends Render {
            public Pre(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }

        public static final class Background extends Render {
            public Background(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }

        public static final class Foreground extends Render {
            public Foreground(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
                super(screen, graphics, mouseX, mouseY);
            }
        }
    }

    public static final class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }
}
