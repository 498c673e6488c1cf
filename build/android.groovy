// Runs in process-resources (gmavenplus): what the Android Gradle plugin would do for this Maven build.
// 1. Copies src/main/java, less ${excluded.sources}, to target/kotlin-src (the compiled source root).
// 2. Puts each AAR's classes.jar (and libs/*.jar) into target/classes, test-scope ones into target/test-classes.
// 3. Packages the app's res and the AARs' res with Debian's aapt into target/resources.ap_, the ids of the two
//    hand-written R.java files pinned through a generated values/public.xml.
// 4. Writes one R.java per AAR package (that AAR's symbols, merged ids) into target/generated-sources/r.
// 5. Writes com/android/tools/test_config.properties for Robolectric.
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def srcJava = new File(base, 'src/main/java')
def classes = new File(project.build.outputDirectory)
def testClasses = new File(project.build.testOutputDirectory)

// 1. sources
def excluded = (project.properties['excluded.sources'] ?: '').split(/[\s,]+/).findAll { it } as Set
def kotlinSrc = new File(target, 'kotlin-src')
kotlinSrc.deleteDir()
srcJava.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = srcJava.toPath().relativize(f.toPath()).toString()
    if (rel in excluded) return
    def out = new File(kotlinSrc, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}

// 2. AAR classes and res
def aarRes = new File(target, 'aar-res')
def libs = []   // [package, resDir or null, R.txt text]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def test = a.scope == 'test'
    def stamp = new File(target, "aar-stamps/${a.groupId}.${a.artifactId}")
    def zip = new ZipFile(a.file)
    if (!stamp.exists()) {
        zip.entries().findAll { it.name == 'classes.jar' || (it.name.startsWith('libs/') && it.name.endsWith('.jar')) }.each { e ->
            def jar = File.createTempFile('aar', '.jar')
            jar.bytes = zip.getInputStream(e).bytes
            def jz = new ZipFile(jar)
            jz.entries().findAll { !it.directory && !(it.name ==~ /META-INF\/(MANIFEST\.MF|.*\.(SF|RSA|DSA))/) }.each { je ->
                def out = new File(test ? testClasses : classes, je.name)
                out.parentFile.mkdirs()
                out.bytes = jz.getInputStream(je).bytes
            }
            jz.close()
            jar.delete()
        }
    }
    if (!test) {
        def pkg = (zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text =~ /package="([^"]+)"/)[0][1]
        def rtxt = zip.getEntry('R.txt') ? zip.getInputStream(zip.getEntry('R.txt')).text : ''
        def resDir = new File(aarRes, "${a.artifactId}/res")
        def resEntries = zip.entries().findAll { !it.directory && it.name.startsWith('res/') }
        if (!stamp.exists()) {
            resEntries.each { e ->
                def out = new File(aarRes, "${a.artifactId}/${e.name}")
                out.parentFile.mkdirs()
                if (e.name.endsWith('.xml')) {
                    def text = zip.getInputStream(e).getText('UTF-8')
                    // aapt v1 knows neither the short id form nor attributes newer than its framework.
                    text = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                    text = text.replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                    out.setText(text, 'UTF-8')
                } else {
                    out.bytes = zip.getInputStream(e).bytes
                }
            }
        }
        libs << [pkg, resEntries ? resDir : null, rtxt]
    }
    zip.close()
    stamp.parentFile.mkdirs()
    stamp.text = a.version
}

// 3. public.xml from the hand-written R.java files, then aapt
def pinned = new File(target, 'pinned-res/values')
pinned.mkdirs()
def publics = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
[new File(srcJava, 'net/torretia/mtgportal/R.java'), new File(srcJava, 'net/torretia/mtgportal/scanner/R.java')].each { r ->
    def type = null
    r.eachLine { line ->
        def t = line =~ /class (\w+) \{/
        if (t.find() && t.group(1) != 'R') type = t.group(1)
        def f = line =~ /int (\w+) = (0x[0-9a-fA-F]+|\d+);/
        if (f.find()) {
            def id = f.group(2).startsWith('0x') ? Long.parseLong(f.group(2).substring(2), 16) : Long.parseLong(f.group(2))
            def name = type == 'style' ? f.group(1).replace('_', '.') : f.group(1)
            publics << "    <public type=\"${type}\" name=\"${name}\" id=\"0x${Long.toHexString(id)}\"/>\n"
        }
    }
}
publics << '</resources>\n'
new File(pinned, 'public.xml').text = publics.toString()

def manifest = new File(base, 'src/main/AndroidManifest.xml')
def aaptManifest = new File(target, 'aapt/AndroidManifest.xml')
aaptManifest.parentFile.mkdirs()
aaptManifest.text = manifest.text.replaceAll(/\s*android:localeConfig="[^"]*"/, '')
def gen = new File(target, 'aapt/gen')
gen.deleteDir()
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '--min-sdk-version', '24',
           '--target-sdk-version', '35', '-M', aaptManifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-S', new File(base, 'src/main/res').path, '-S', pinned.parentFile.path]
libs.findAll { it[1] }.each { cmd += ['-S', it[1].path] }
cmd += ['-F', new File(target, 'resources.ap_').path, '-J', gen.path, '--output-text-symbols', gen.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// 4. R classes of the AARs' packages from the merged symbols
def merged = [:]   // "type name" -> [javaType, value]
new File(gen, 'R.txt').eachLine { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.find()) merged["${m.group(2)} ${m.group(3)}"] = [m.group(1), m.group(4)]
}
// core drops android:lStar; its index points at the library's own lStar
def lStar = merged['styleable ColorStateListItem_lStar']
if (lStar) merged['styleable ColorStateListItem_android_lStar'] = lStar
def rDir = new File(target, 'generated-sources/r')
rDir.deleteDir()
libs.groupBy { it[0] }.each { pkg, entries ->
    def byType = new TreeMap()
    entries.each { e ->
        e[2].eachLine { line ->
            def m = line =~ /^int(?:\[\])? (\w+) (\w+) /
            if (m.find() && merged["${m.group(1)} ${m.group(2)}"]) byType.get(m.group(1), new TreeSet()) << m.group(2)
        }
    }
    if (byType.isEmpty()) return
    def sb = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    byType.each { type, names ->
        sb << "    public static final class ${type} {\n"
        names.each { n ->
            def (jt, v) = merged["${type} ${n}"]
            sb << "        public static ${jt} ${n} = ${jt == 'int[]' ? v.replace('{', 'new int[] {') : v};\n"
        }
        sb << "    }\n"
    }
    sb << "}\n"
    def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = sb.toString()
}
project.addCompileSourceRoot(rDir.path)

// 5. Robolectric's view of the app
def cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${new File(target, 'resources.ap_').path}\n" +
        "android_custom_package=net.torretia.mtgportal\n"
