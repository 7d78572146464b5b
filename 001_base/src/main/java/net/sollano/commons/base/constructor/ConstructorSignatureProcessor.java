/*
 * Checks at compile time that each class has a public constructor matching every
 * @ConstructorSignature that reaches it. In each round, process walks all root types and their
 * nested types. For each non-interface type it gathers requirements from annotations on the type
 * and its superclasses, from those annotations' own meta-annotations, and from implemented
 * interfaces, recursively. A requirement holds the listed parameter types, and a type passes if
 * any of its public constructors matches them exactly; otherwise an ERROR diagnostic fails the
 * compilation. init must run first, because it resolves the annotation mirror and value member
 * that every later check uses.
 */
package net.sollano.commons.base.constructor;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.ExecutableType;
import javax.lang.model.type.NoType;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.ElementFilter;
import javax.lang.model.util.SimpleAnnotationValueVisitor6;
import javax.lang.model.util.SimpleElementVisitor6;
import javax.lang.model.util.SimpleTypeVisitor6;
import javax.tools.Diagnostic;

/**
 * Annotation processor that validates that all implementations of a type annotated with {@link ConstructorSignature}
 * have a public constructor matching the signature described by that annotation.
 *
 * @see ConstructorSignature
 * @see NoArgConstructor
 */
@SupportedAnnotationTypes("*")
public class ConstructorSignatureProcessor extends AbstractProcessor {

    /**
     * Mirror of ConstructorSignature, set in init and compared with isSameType against each
     * annotation found.
     */
    private TypeMirror constructorSignatureType;
    /**
     * The value() member of ConstructorSignature, used as the key into an annotation's element
     * values.
     */
    private ExecutableElement valueElement;

    @Override
    public void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        constructorSignatureType = processingEnv.getElementUtils().getTypeElement(ConstructorSignature.class.getName()).asType();
        valueElement = getValueElement((DeclaredType) constructorSignatureType);
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Declaring the newest source level keeps the compiler from warning that the processor
        // supports an older one.
        return SourceVersion.latest();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment env) {
        // Because the supported types are "*", this runs every round, even when no annotation is
        // present. It scans all root elements rather than only annotated ones, since the
        // requirement usually arrives indirectly through an interface, a superclass or a
        // meta-annotation.
        findAndValidate(env.getRootElements());
        // Returning false claims no annotations, so other processors still receive them.
        return false;
    }

    /**
     * Recurses into enclosed elements first, so nested and inner classes are checked as well as
     * top-level ones.
     */
    private void findAndValidate(final Collection<? extends Element> elements) {
        // Top-level entities. classes and interfaces.
        for (TypeElement type : ElementFilter.typesIn(elements)) {
            // Enumerate the members of this type and do a recursive search
            // for more types
            findAndValidate(type.getEnclosedElements());
            findAndValidate(type);
        }
    }

    private void findAndValidate(TypeElement type) {
        for (ConstructorRequirement constructorRequirement : determineConcreteRequirements(type)) {
            validateRequirement(type, constructorRequirement);
        }
    }

    private Iterable<ConstructorRequirement> determineConcreteRequirements(TypeElement type) {
        // Interface kinds, which include annotation types, carry requirements but need not meet
        // them. Classes and enums are checked, and abstract classes are checked too.
        if (type.getKind().isInterface()) {
            return Collections.emptySet();
        }
        return determineRequirements(type);
    }

    /**
     * Returns a fresh set on each call; nothing is cached between types.
     */
    public Iterable<ConstructorRequirement> determineRequirements(TypeElement type) {
        Set<ConstructorRequirement> requirements = Sets.newHashSet();
        populateRequirementsSet(requirements, type);
        return requirements;
    }

    private void populateRequirementsSet(Set<ConstructorRequirement> requirements, TypeElement type) {
        populateRequirementsSet(requirements, type, Sets.<TypeElement>newHashSet());
    }

    private void populateRequirementsSet(Set<ConstructorRequirement> requirements, TypeElement type, Set<TypeElement> previouslyConsidered) {
        // Visits each type at most once per search. Without this guard, self-annotated
        // meta-annotations such as @Documented would recurse forever.
        if (hasAlreadyBeenConsidered(type, previouslyConsidered)) {
            return;
        }

        // Element.getAnnotationMirrors gives only directly present annotations, hence the explicit
        // superclass walk. A class whose superclass carries @NoArgConstructor therefore picks up
        // the requirement.
        populateRequirementsFromAnnotations(requirements, previouslyConsidered, buildAnnotationMirrorList(type));
        // Only this type's direct interfaces are listed, but each one recurses, so superinterfaces
        // and their annotations are covered.
        populateRequirementsFromInterfaces(requirements, previouslyConsidered, type.getInterfaces());
    }

    private List<? extends AnnotationMirror> buildAnnotationMirrorList(TypeElement type) {
        ImmutableList.Builder<AnnotationMirror> mirrorList = ImmutableList.builder();

        TypeElement target = type;
        while(target != null) {
            mirrorList.addAll(target.getAnnotationMirrors());
            TypeMirror superclass = target.getSuperclass();
            // java.lang.Object and interfaces report a NoType superclass, which ends the walk.
            if(superclass instanceof NoType) { break; }
            target = (TypeElement) processingEnv.getTypeUtils().asElement(superclass);
        }

        return mirrorList.build();
    }

    private boolean hasAlreadyBeenConsidered(TypeElement type, Set<TypeElement> previouslyConsidered) {
        if (previouslyConsidered.contains(type)) {
            return true;
        }
        previouslyConsidered.add(type);
        return false;
    }

    private void populateRequirementsFromAnnotations(Set<ConstructorRequirement> requirements, Set<TypeElement> previouslyConsidered, List<? extends AnnotationMirror> annotationMirrors) {
        for (AnnotationMirror mirror : annotationMirrors) {
            // The annotation's own type is searched next for meta-annotations; this is how
            // @NoArgConstructor on a type brings in its bare @ConstructorSignature.
            final TypeElement annotationType = mirror.getAnnotationType().asElement().accept(typeConversionVisitor, null);
            if (isConstructorSignature(mirror)) {
                // ConstructorRequirement does not override equals, so the set keeps one entry per
                // mirror. Two annotations listing the same signature are both kept and both
                // checked.
                requirements.add(new ConstructorRequirement(mirror));
            }
            populateRequirementsSet(requirements, annotationType, previouslyConsidered);
        }
    }

    private void populateRequirementsFromInterfaces(Set<ConstructorRequirement> requirements, Set<TypeElement> previouslyConsidered, List<? extends TypeMirror> interfaces) {
        for (TypeMirror iface : interfaces) {
            final TypeElement interfaceType = processingEnv.getTypeUtils().asElement(iface).accept(typeConversionVisitor, null);
            populateRequirementsSet(requirements, interfaceType, previouslyConsidered);
        }
    }

    private boolean isConstructorSignature(AnnotationMirror mirror) {
        // Only mirrors that the visitor dispatches to visitDeclared reach the isSameType
        // comparison; every other type kind yields false.
        final boolean isType = mirror.getAnnotationType().accept(new SimpleTypeVisitor6<Boolean, Object>() {
            @Override
            protected Boolean defaultAction(TypeMirror e, Object o) {
                return false;
            }

            @Override
            public Boolean visitDeclared(DeclaredType t, Object o) {
                return true;
            }
        }, null);
        return isType && processingEnv.getTypeUtils().isSameType(constructorSignatureType, mirror.getAnnotationType());
    }

    private void validateRequirement(TypeElement type, ConstructorRequirement constructorRequirement) {
        if (!doesClassMeetRequirement(type, constructorRequirement)) {
            // Printed without an element, so the error names the class and the required parameter
            // types but points to no source position.
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "Class " + type + " needs a public Constructor with parameters " + constructorRequirement.getParams());
        }
    }

    /**
     * Only public constructors declared on this type are tried, and the first exact match ends the
     * search.
     */
    private boolean doesClassMeetRequirement(TypeElement type, final ConstructorRequirement constructorRequirement) {
        for (Element subelement : type.getEnclosedElements()) {
            if (subelement.getKind() == ElementKind.CONSTRUCTOR && subelement.getModifiers().contains(Modifier.PUBLIC)) {
                if (subelement.asType().accept(requirementVisitor, constructorRequirement)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inner, non-static class, so it can use processingEnv and valueElement; its private
     * constructor accepts only a ConstructorSignature mirror.
     */
    public class ConstructorRequirement {

        private final List<TypeMirror> params;

        private ConstructorRequirement(final AnnotationMirror annotationMirror) {
            Preconditions.checkArgument(isConstructorSignature(annotationMirror), "Requirement must be built from @" + ConstructorSignature.class.getName());
            // Defaults are needed because @NoArgConstructor sets no value explicitly; with
            // defaults, value reads as {} and params is empty, which requires a public no-argument
            // constructor.
            final Map<? extends ExecutableElement, ? extends AnnotationValue> elementValuesWithDefaults = processingEnv.getElementUtils().getElementValuesWithDefaults(annotationMirror);
            params = Collections.unmodifiableList(elementValuesWithDefaults.get(valueElement).accept(valueVisitor, null));
        }

        public List<TypeMirror> getParams() {
            return params;
        }
    }

    /**
     * Finds the value() method among the annotation's members by name and throws
     * IllegalStateException if none exists.
     */
    private static ExecutableElement getValueElement(DeclaredType type) {
        for (Element enclosed : type.asElement().getEnclosedElements()) {
            if (enclosed instanceof ExecutableElement) {
                if (enclosed.getSimpleName().contentEquals("value")) {
                    return (ExecutableElement) enclosed;
                }
            }
        }
        throw new IllegalStateException("Could not locate value element on " + type);
    }


    /**
     * Turns one class literal from the annotation value into its TypeMirror; any other value kind
     * gives null.
     */
    private static final SimpleAnnotationValueVisitor6<TypeMirror, Object> elementVisitor = new SimpleAnnotationValueVisitor6<TypeMirror, Object>() {
        @Override
        public TypeMirror visitType(TypeMirror t, Object o) {
            return t;
        }
    };

    /**
     * Maps the Class[] value to mirrors in declared order, so {String.class, Properties.class}
     * becomes [String, Properties].
     */
    private static final SimpleAnnotationValueVisitor6<List<TypeMirror>, Object> valueVisitor = new SimpleAnnotationValueVisitor6<List<TypeMirror>, Object>() {
        @Override
        public List<TypeMirror> visitArray(List<? extends AnnotationValue> vals, Object o) {
            final List<TypeMirror> returnValues = new ArrayList<TypeMirror>(vals.size());
            for (AnnotationValue val : vals) {
                returnValues.add(val.accept(elementVisitor, null));
            }
            return returnValues;
        }
    };

    /**
     * Narrows an Element to a TypeElement; any other element kind gives null.
     */
    private static final SimpleElementVisitor6<TypeElement, Object> typeConversionVisitor = new SimpleElementVisitor6<TypeElement, Object>() {
        @Override
        public TypeElement visitType(TypeElement e, Object o) {
            return e;
        }
    };

    /**
     * An instance field rather than static, because matching needs processingEnv's Types. It is
     * applied to each constructor's ExecutableType, with the requirement passed as the visitor
     * argument.
     */
    private final SimpleTypeVisitor6<Boolean, ConstructorRequirement> requirementVisitor = new SimpleTypeVisitor6<Boolean, ConstructorRequirement>() {
        @Override
        public Boolean visitExecutable(ExecutableType t, ConstructorRequirement requirement) {
            final List<? extends TypeMirror> parameterTypes = t.getParameterTypes();
            final List<TypeMirror> params = requirement.getParams();
            // Count and order must match exactly. {String.class, Properties.class} is met by
            // (String, Properties) but not by (Properties, String). Mirrors of one type read from
            // source and from a class file are not equal objects, so each pair goes to isSameType.
            if (parameterTypes.size() != params.size()) {
                return false;
            }
            for (int i = 0; i < params.size(); i++) {
                if (!processingEnv.getTypeUtils().isSameType(parameterTypes.get(i), params.get(i))) {
                    return false;
                }
            }
            return true;
        }
    };
}
