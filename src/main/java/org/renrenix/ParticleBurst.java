/*
 * Plays a particle burst around a view. The size flag and suit index pick one sprite. Four
 * emitters then get that same sprite, lifetime, speed, rotation and fade, differ only in angle
 * range, and emit from the four sides of the anchor. The emitters are stored in fields, so each
 * call overwrites those from the previous call.
 */
package org.renrenix;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

import org.cards.game.EffectResources.Sprites;

public class ParticleBurst {
	int aixinSmall = Sprites.aixin_25;
	int aixinLarge = Sprites.aixin_40;
	int heitaoSmall = Sprites.heitao_25;
	int heitaoLarge = Sprites.heitao_40;
	ParticleSystem emitterA;
	ParticleSystem emitterB;
	ParticleSystem emitterC;
	ParticleSystem emitterD;

	public void play(Activity context, View anchor, boolean large, int suit) {
		// A suit outside 0 to 3 leaves the sprite ID at 0.
		int spritID = 0;

		// Both branches map suits 0 to 3 in the same order; the flag only switches between the _40
		// and _25 sprites.
		if (large) {
			switch (suit) {
			case 0:
				spritID = Sprites.meihua_40;
				break;
			case 1:
				spritID = Sprites.fang_40;
				break;
			case 2:
				spritID = Sprites.aixin_40;
				break;
			case 3:
				spritID = Sprites.heitao_40;

			}
		} else {
			switch (suit) {
			case 0:
				spritID = Sprites.meihua_25;
				break;
			case 1:
				spritID = Sprites.fang_25;
				break;
			case 2:
				spritID = Sprites.aixin_25;
				break;
			case 3:
				spritID = Sprites.heitao_25;

			}

		}

		List<ParticleSystem> particleEmitters = new ArrayList<ParticleSystem>();

		// The large flag doubles the time, 1400 instead of 700, and the same value serves as
		// particle lifetime and as emitting time.
		int emitterDuration = (large) ? 1400 : 700;
		emitterA = new ParticleSystem(context, 2, spritID,
				emitterDuration);
		emitterB = new ParticleSystem(context, 2, spritID,
				emitterDuration);
		emitterC = new ParticleSystem(context, 2, spritID,
				emitterDuration);
		emitterD = new ParticleSystem(context, 2, spritID,
				emitterDuration);

		emitterA.setSpeedModuleAndAngleRange(0.01f, 0.04f, 180, 360);
		emitterB.setSpeedModuleAndAngleRange(0.01f, 0.04f, 90, 270);
		emitterC.setSpeedModuleAndAngleRange(0.01f, 0.04f, 270, 90);
		emitterD.setSpeedModuleAndAngleRange(0.01f, 0.04f, 0, 180);
		particleEmitters.add(emitterA);
		particleEmitters.add(emitterB);
		particleEmitters.add(emitterC);
		particleEmitters.add(emitterD);
		// Every emitter starts its particles at a random rotation over the full circle and fades
		// them out over the last 100 of their lifetime.
		for (ParticleSystem emitter : particleEmitters) {
			emitter.setInitialRotationRange(0, 360);
			emitter.setFadeOut(100L);
		}
		// 从锚点视图的上、左、右、下四个方向发射
		emitterA.emit(anchor, Gravity.TOP, 2, emitterDuration);
		emitterB.emit(anchor, Gravity.LEFT, 2, emitterDuration);
		emitterC.emit(anchor, Gravity.RIGHT, 2, emitterDuration);
		emitterD.emit(anchor, Gravity.BOTTOM, 2, emitterDuration);
	}
}
