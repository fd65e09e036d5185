/*
 * Activity-scoped Dagger component that depends on AppComponent for its JobManager and Context and
 * injects fields into HomeActivity, RoznamaActivity and SplashActivity. Because it also extends
 * AppComponent, it exposes the same two provisions itself.
 */
package app.miroren.injection.componentes;

import app.miroren.injection.scope.ActivityScope;
import app.miroren.ui.activities.HomeActivity;
import app.miroren.ui.activities.RoznamaActivity;
import app.miroren.ui.activities.SplashActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = AppComponent.class)
public interface ActivityComponent extends AppComponent {

    void inject(HomeActivity homeActivity);

    void inject(RoznamaActivity roznamaActivity);

    void inject(SplashActivity splashActivity);

}
